/*
 * Turns a three-byte sample into a signed value, scales it by fixed factors, and returns what
 * CoBrainLib.filterData gives for it with argument 9; it also recognises device names that start
 * with "CG-HB".
 */
package cn.garlania.android.utils;

import android.text.TextUtils;

import cn.garlania.android.jni.CoBrainLib;

public class CoBrainUtil {
    public static float getRowData(byte high, byte mid, byte low) {
        // 三个字节按无符号拼成24位补码
        float rowData = ((high & 0xFF) << 16 | (mid & 0xFF) << 8 | (low & 0xFF));
        // Values at or above 2^23 are negative in 24-bit two's complement, so 2^24 is subtracted;
        // the bytes FF FF FF give 16777215, which becomes -1.
        if (rowData >= 8388608) {
            rowData -= 16777216;
        }
        rowData = (float) (rowData * 2.8610232902793036e-07 / 8.0 * 1E06);

        CoBrainLib coBrainLib = new CoBrainLib();
        float result = coBrainLib.filterData(9, rowData);

        LogUtils.e("rowData" + " = " + rowData + "  result" + " = " + result);

        return result;
    }

    public static boolean isBrainBleName(String name) {
        if (!TextUtils.isEmpty(name) && name.startsWith("CG-HB")) {
            return true;
        }
        return false;
    }
}
