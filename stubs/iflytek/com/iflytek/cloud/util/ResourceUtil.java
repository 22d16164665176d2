/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): names a voice resource; the
 * stand-in speaks through Android's TextToSpeech, which needs no resource files.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type == RESOURCE_TYPE.assets ? "file:///android_asset/" + path : path;
    }
}
