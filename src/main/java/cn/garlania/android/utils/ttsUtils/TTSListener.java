/*
 * Listens to iFlytek speech synthesis and logs through LogUtils when playback begins and when it
 * completes, with its code.
 */
package cn.garlania.android.utils.ttsUtils;

import com.iflytek.cloud.SynthesizerListener;

import cn.garlania.android.utils.LogUtils;

/**
 * Description: 语音合成监听
 */
public class TTSListener implements SynthesizerListener {

    @Override
    public void onSpeakBegin() {
        LogUtils.d("开始播放");
    }

    @Override
    public void onCompleted(int code) {
        LogUtils.d("播放完成 " + code);
    }
}
