/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): hands speech on to Android's
 * android.speech.tts.TextToSpeech.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechSynthesizer {

    private final TextToSpeech tts;
    private final Map<String, String> params = new HashMap<>();
    private SynthesizerListener listener;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) {
                    listener.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) {
                    listener.onCompleted(TextToSpeech.SUCCESS);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) {
                    // A failure reports TextToSpeech.ERROR as an int here, whereas iFlytek's
                    // listener gets a SpeechError in onCompleted, null on success.
                    listener.onCompleted(TextToSpeech.ERROR);
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** language, speed (0..100, 50 normal) and pitch (0..100) reach TextToSpeech; the rest are kept */
    public boolean setParameter(String key, String value) {
        // Other keys are only stored, so settings such as volume or voice_name change nothing
        // here, unlike in the iFlytek SDK.
        params.put(key, value);
        switch (key) {
            case "language":
                tts.setLanguage("zh_cn".equals(value) ? Locale.CHINA : Locale.US);
                break;
            case "speed":
                tts.setSpeechRate(Integer.parseInt(value) / 50f);
                break;
            case "pitch":
                tts.setPitch(Integer.parseInt(value) / 50f);
                break;
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(text.hashCode()));
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stopSpeaking() {
        tts.stop();
    }
}
