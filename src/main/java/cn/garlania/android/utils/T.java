/*
 * Shows a short toast from any thread by posting it to the main looper, with the application from
 * BaseApplication.getInstance() as context.
 */
package cn.garlania.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.garlania.android.base.BaseApplication;

/**
 * Description: 吐司，可在任意线程调用
 */
public class T {

    public static void ss(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
