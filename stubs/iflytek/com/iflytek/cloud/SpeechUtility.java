/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): nothing to set up, since
 * SpeechSynthesizer hands speech on to Android's TextToSpeech.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
