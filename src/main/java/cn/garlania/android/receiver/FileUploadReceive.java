/*
 * Handles the upload broadcast by sending the file carried in the intent to the server through
 * HttpMethod, together with its start and stop strings and the stored user token. Intents with any
 * other action are ignored, and nothing is sent if the file no longer exists on disk.
 */
package cn.garlania.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.Tools;

import com.alibaba.fastjson.JSON;

import java.io.File;

import rx.Subscriber;

public class FileUploadReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("收到广播");
        if ("cn.garlania.intent.action.UPLOAD_FILE_ACTION".equals(intent.getAction())) {
            final File file = (File) intent.getSerializableExtra("file");
            String startTime = intent.getStringExtra("start");
            String stopTime = intent.getStringExtra("stop");
            LogUtils.e("收到广播 file - " + file.getName());
            if (file.exists()) {
                LogUtils.e("开始上传文件");
                HttpMethod.getInstance().uploads(new Subscriber<BaseRespBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseRespBean baseRespBean) {
                        // The file is deleted only when the response code is the string "200"; any
                        // other code, or an error reported through onError, leaves it on disk, and
                        // no retry is made here.
                        if ("200".equals(baseRespBean.getCode())) {
                            file.delete();
                            LogUtils.e("上传成功，删除文件");
                        }
                        LogUtils.e(JSON.toJSONString(baseRespBean));
                    }
                }, Tools.getUserTocken(), startTime, stopTime, file);
            }
        }
    }
}
