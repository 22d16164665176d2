/*
 * Gates logging behind one static level that the whole process shares. init returns the Settings
 * object, whose setLogLevel changes that level, and e and d write to the Android log only while
 * the level is FULL.
 */
package cn.garlania.android.tools;

import android.util.Log;

/**
 * Description: 日志工具，由 LogLevel 开关
 */
public class Logger {

    private static final String TAG = "Logger";

    private static final Settings settings = new Settings();

    public static Settings init() {
        return settings;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (settings.logLevel == LogLevel.FULL) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (settings.logLevel == LogLevel.FULL) {
            Log.d(tag, msg);
        }
    }

    public static class Settings {
        /**
         * Starts at FULL, so logging stays on until a caller picks another level.
         */
        private LogLevel logLevel = LogLevel.FULL;

        public Settings hideThreadInfo() {
            return this;
        }

        public Settings setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
