/*
 * Wraps one app-private SharedPreferences file picked by name: it reads strings and longs, and
 * writes strings, longs and ints. Each put opens its own editor and commits at once, so the call
 * blocks until the write ends and returns whether it succeeded.
 */
package cn.garlania.android.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 本地存储
 */
public class SharedPref {

    public SharedPreferences mSharedPreferences;

    private SharedPref(String name, Context context) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call. Wrappers for the same name still share one file, because
     * the platform hands back the same preferences for a name.
     */
    public static SharedPref getInstance(String name, Context context) {
        return new SharedPref(name, context);
    }

    public String getSharePrefString(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public boolean putSharePrefString(String key, String value) {
        return mSharedPreferences.edit().putString(key, value).commit();
    }

    public long getSharePrefLong(String key, long def) {
        return mSharedPreferences.getLong(key, def);
    }

    public boolean putSharePrefLong(String key, long value) {
        return mSharedPreferences.edit().putLong(key, value).commit();
    }

    public boolean putSharePrefInteger(String key, int value) {
        return mSharedPreferences.edit().putInt(key, value).commit();
    }
}
