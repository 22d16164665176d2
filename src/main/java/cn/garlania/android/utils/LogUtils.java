/*
 * Writes error and debug lines to the Android log under one fixed tag, with no level switch.
 */
package cn.garlania.android.utils;

import android.util.Log;

/**
 * Description: 日志
 */
public class LogUtils {

    private static final String TAG = "garlania";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
