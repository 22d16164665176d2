/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): the listener handed to
 * SpeechSynthesizer.startSpeaking.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** code 0 when the text was spoken to its end */
    void onCompleted(int code);
}
