/*
 * First step of password recovery: collects a phone number, asks the server to send a verification
 * code, then passes the number and the typed code to FindPasswordActivity. Requesting a code
 * starts a 60-second countdown: a Timer thread decrements cd each second and posts it to mHandler,
 * which updates the button text on the main thread and allows a new request once the count reaches
 * 0. canSendingVerify blocks further code requests while the countdown runs, and onDestroy cancels
 * the timer.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.SendMessageReqBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

/**
 * 找回密码
 */
public class FindPasswordFirstActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhoneNumber;
    private EditText mEtVerifyCode;

    private TextView mTvGetVerifyCode;
    private TextView mTvNext;

    private String userNameString;
    private String verifString;

    /**
     * Seconds left; decremented on the timer thread and reset to 60 by the handler when it reaches
     * 0.
     */
    private int cd = 60;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * False from a code request until the countdown ends.
     */
    private boolean canSendingVerify = true;

    /**
     * Message what-value for countdown ticks.
     */
    private static final int verify = 0;
    public static final int resultCode = 300, requestCode = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_first);

        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);

        mTvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);

        mTvGetVerifyCode.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerif();
                break;
            case R.id.tv_next:
                comit();
                break;
            case R.id.iv_back:
                back();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面关闭后停止倒计时
        if (timer != null) {
            // Stops further ticks once the page is gone; messages already queued can still be
            // delivered.
            timer.cancel();
        }
    }

    //关闭当前页面
    public void back() {

        finish();

    }

    //获取验证码
    public void getVerif() {
        // Checked first, so during a countdown a press only shows the wait toast, even if the
        // number field is empty.
        if (!canSendingVerify) {
            T.ss("请稍等");
        } else if (mEtPhoneNumber.getText().toString().trim().length() == 0) {
            T.ss("请输入手机号");
        } else {
            //开启计时器
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    cd--;
                    mHandler.sendMessage(mHandler.obtainMessage(verify, cd));
                }
            };
            // Set before the request goes out, and the countdown runs whether the request succeeds
            // or fails, so after an error the user still waits it out.
            canSendingVerify = false;
            // First tick comes 1000 ms after start, then every 1000 ms: with cd at 60 the button
            // reads "59s" after one second, and the 60th tick, about 60 s in, brings cd to 0 and
            // resets.
            timer.schedule(timerTask, 1000, 1000);
            getVerifInfo();
        }
    }

    //获取验证码的信息
    private void getVerifInfo() {
        Subscriber<BaseRespBean> subscriber = new Subscriber<BaseRespBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                T.ss("获取验证码错误。请检查网络连接!");
            }

            @Override
            public void onNext(BaseRespBean baseRespBean) {
                dismissLoadingDialog();
                // Both branches show the server's message; only the error prefix differs.
                if (!"200".equals(baseRespBean.getCode())) {
                    T.ss("获取验证码错误:" + baseRespBean.getMsg());
                } else {
                    T.ss(baseRespBean.getMsg());
                }
            }
        };

        SendMessageReqBean sendMessageReqBean = new SendMessageReqBean();
        sendMessageReqBean.setUser_tel(mEtPhoneNumber.getText().toString().trim());
        HttpMethod.getInstance().sendMessage(subscriber, sendMessageReqBean);
        // The dialog is shown after the request is issued; onNext and onError both dismiss it.
        this.showLoadingDialog("");
    }

    //提交请求
    public void comit() {
        // The phone number is read again here, so it need not match the number the code was sent
        // to.
        userNameString = mEtPhoneNumber.getText().toString().trim();
        verifString = mEtVerifyCode.getText().toString().trim();
        if (userNameString.length() == 0) {
            T.ss("请输入手机号");
        } else if (verifString.length() == 0) {
            T.ss("请输入验证码");
        } else {
            //启动FindPasswordActivity,并传递手机号和验证码（重设密码时由服务端核对）
            FindPasswordActivity.startFindPassWordActivity(this, userNameString, verifString);
            finish();
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates it; this field is set while the
     * activity is built on the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case verify:
                    mTvGetVerifyCode.setText(msg.obj + "s");
                    // msg.obj holds the boxed cd value sent by the timer task.
                    int i = (Integer) msg.obj;
                    if (i == 0) {
                        // Cancelling stops further ticks so cd does not go below 0, and resetting
                        // cd to 60 readies the next request.
                        timer.cancel();
                        timerTask.cancel();
                        canSendingVerify = true;
                        mTvGetVerifyCode.setText("获取验证码");
                        cd = 60;
                    }
                    break;
            }
        }

    };

    public static void startFindPassWordFirstActivity(Context context) {
        Intent intent = new Intent(context, FindPasswordFirstActivity.class);
        context.startActivity(intent);
    }

}
