/*
 * Bit helpers that split ints and bytes into parts, read bytes as unsigned and print byte arrays
 * as hex.
 */
package cn.garlania.android.utils;

public class ByteUtil {

    public static byte makeByte1(int v) {
        return (byte) (v & 0xFF);
    }

    public static byte getLow8(int v) {
        return (byte) (v & 0xFF);
    }

    public static byte getHeight8(int v) {
        // For example, 0x1234 gives 0x12 here and 0x34 from getLow8.
        return (byte) ((v >> 8) & 0xFF);
    }

    public static int getHeight4(byte b) {
        // The mask after the shift drops the sign bits: (byte)0xAB is -85, -85 >> 4 is -6, and -6
        // & 0x0F is 0xA.
        return (b >> 4) & 0x0F;
    }

    public static int getLow4(byte b) {
        return b & 0x0F;
    }

    public static int makeUint8(byte b) {
        return b & 0xFF;
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        // {0x0A, (byte)0xFF} gives "0A FF"; trim removes the space left after the last byte.
        return sb.toString().trim();
    }
}
