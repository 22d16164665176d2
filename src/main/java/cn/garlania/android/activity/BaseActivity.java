/*
 * Base for the app's screens: it keeps the activity itself as a Context for subclasses and owns
 * one lazily created loading dialog that subclasses show and hide around slow work.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.garlania.android.dialog.MyDialog;

/**
 * Description: 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;

    private MyDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so subclasses must call super.onCreate before they use context.
        context = this;
    }

    /**
     * 显示加载框
     */
    public void showLoadingDialog(String text) {
        // The dialog is built once, with the first text passed; later calls reuse it, so a
        // different text given afterwards is not shown.
        if (loadingDialog == null) {
            loadingDialog = new MyDialog(this, text);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
