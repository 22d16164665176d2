/*
 * Reads the app's own version name from the package manager and gives an empty string if the
 * lookup throws.
 */
package cn.garlania.android.utils;

import android.content.Context;

public class CommanUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
