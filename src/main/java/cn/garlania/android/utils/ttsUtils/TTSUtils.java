/*
 * Sets up an iFlytek offline speech synthesizer for the given Context as soon as the object is
 * built. The constructor registers the SDK utility with the app credentials, creates the
 * synthesizer, and configures it for local Chinese synthesis from voice files in assets. Callers
 * then take the configured synthesizer from getTtsSpeaker and a new TTSListener from
 * getTtsListener.
 */
package cn.garlania.android.utils.ttsUtils;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;

public class TTSUtils {

    private SpeechSynthesizer ttsSpeaker;
    private Context context;

    public TTSUtils(Context context){
        // The context has to be stored before initTTS runs, because both createUtility and the
        // asset path lookups read it.
        this.context = context;
        initTTS();
    }

    private void initTTS() {

        // 参数间使用“,”分隔。
        // 设置你申请的应用appid
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",usr=YOUR_USER");
        // Parameters are comma-separated key=value pairs; the separator before engine_mode is
        // carried by the trailing comma of this entry.
        param.append(",pwd=YOUR_PASSWORD,");
        param.append("engine_mode=msc");
        // The utility is registered before the synthesizer is created, and both use the same
        // context.
        SpeechUtility.createUtility(context, param.toString());

        //1.创建 SpeechSynthesizer 对象, 第二个参数： 本地合成时传 InitListener
        ttsSpeaker = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // The init result code is only printed; nothing records whether init succeeded, so
                // getTtsSpeaker returns the synthesizer either way.
                System.err.println("============="+code);
            }
        });

        //2.合成参数设置
        ttsSpeaker.setParameter("engine_type","local");
        ttsSpeaker.setParameter("language","zh_cn");
        // Receives two asset paths joined by ';', the common resource first and then the voice
        // resource matching voice_name.
        ttsSpeaker.setParameter("tts_res_path", getResourcePath());
        ttsSpeaker.setParameter("voice_name","xiaoyan"); //设置发音人
        ttsSpeaker.setParameter("speed", "40");//设置语速
        ttsSpeaker.setParameter("pitch", "50");//设置音调
        ttsSpeaker.setParameter("volume", "100");//设置音量
        System.out.println("=============");

    }
    /**
     * 资源文件放在assets目录下，相对路径：tts/common.jet
     * 返回语音包资源
     * @return 返回生成语音包资源
     */
    private String getResourcePath(){
        StringBuffer tempBuffer = new StringBuffer();
        //合成通用资源,官方语音包
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
        tempBuffer.append(";");
        //发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
        return tempBuffer.toString();
    }


    public SpeechSynthesizer getTtsSpeaker(){
        return ttsSpeaker;
    }
    /**
     * Each call builds a new TTSListener; nothing is cached or shared between calls.
     */
    public TTSListener getTtsListener(){
        return new TTSListener();
    }
}
