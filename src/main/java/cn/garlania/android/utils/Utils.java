/*
 * Parses hex text into bytes and tests whether a string is all digits.
 */
package cn.garlania.android.utils;

public class Utils {

    /**
     * "0x0101036400" 或 "0101036400" 转为字节
     */
    public static byte[] parseHexStringToBytes(String hex) {
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two digits make one byte: "0A1B" gives 10 and 27, and "FF" parses to 255, which the
            // cast stores as -1. A character that is not a hex digit throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static boolean isNumeric(String s) {
        // Needs at least one ASCII digit; signs, points and spaces make it fail.
        return s.matches("[0-9]+");
    }
}
