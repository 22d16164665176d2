/*
 * Login screen with phone number and password. onCreate clears the stored password once the last
 * successful login is at least 30 days old, then pre-fills both fields. login checks that neither
 * field is empty, sends the request through HttpMethod and handles the reply in mSubscriber. On
 * code "200" it stores the token and phone, clears the stored password, records the login time and
 * finishes with RESULT_CODE_LOGIN_SUCCESS. Back press finishes with RESULT_CODE_LOGIN_FAIL, and
 * onDestroy unsubscribes any pending request.
 */
package cn.garlania.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.Tocken;
import cn.garlania.android.bean.UserLoginReqBean;
import cn.garlania.android.global.Actions;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.tools.LogLevel;
import cn.garlania.android.tools.Logger;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.Tools;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // 跳转码
    public static final int REQUEST = 100;
    // 标示符
    public static final int result = 200;
    // 登陆成功
    public static final int RESULT_CODE_LOGIN_SUCCESS = 1;
    // 登录失败
    public static final int RESULT_CODE_LOGIN_FAIL = 2;
    // 手机号码
    private EditText mEtPhoneNumber;
    // 密码
    private EditText mEtPassWord;
    // 登陆
    private TextView mTvLogin;
    // 查找密码
    private TextView mTvFindPassWord;
    // 注册
    private LinearLayout mLlRegister;

    private String user_mobile = "";
    private String userPwd;
    /**
     * Holds the latest request's subscriber so onDestroy can unsubscribe it; each login tap
     * replaces it.
     */
    Subscriber<BaseRespBean<Tocken>> mSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Logger.init().hideThreadInfo().setLogLevel(LogLevel.FULL);

        //判断上次的登录时间,如果大于30天,就需要重新输入密码
        long lastLoginTime = BaseApplication.getInstance().mSharedPref.getSharePrefLong(
                Actions.LAST_LOGIN_TIME, 0);
        long curTime = System.currentTimeMillis();
        // Elapsed milliseconds are cut to seconds and compared with 2592000, which is 30 × 86400.
        // With no saved time the default 0 makes the elapsed time huge, so the password is
        // cleared.
        if (((curTime - lastLoginTime) / 1000L) >= 2592000L) {
            BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PASSWORD, "");
        }
        //初始化用户原有的账号和密码
        user_mobile = Tools.getUserPhone();
        // Read after the possible clear, so an expired password comes back as "" and the field
        // starts empty.
        userPwd = BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.PASSWORD, "");
        initView();
    }

    private void initView() {

        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtPassWord = (EditText) findViewById(R.id.et_pass_word);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mTvFindPassWord = (TextView) findViewById(R.id.tv_find_pass_word);
        mLlRegister = (LinearLayout) findViewById(R.id.ll_register);
        mEtPhoneNumber.setText(user_mobile);
        mEtPassWord.setText(userPwd);
        mTvLogin.setOnClickListener(this);
        mTvFindPassWord.setOnClickListener(this);
        mLlRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_find_pass_word:
                FindPasswordFirstActivity.startFindPassWordFirstActivity(this);
                break;
            case R.id.ll_register:
                RegisterActivity.startRegisterActivity(this);
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // rather than a login code.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a reply that arrives after destruction from running onNext, which would call
        // setResult and finish on a dead screen.
        if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity.
        setResult(RESULT_CODE_LOGIN_FAIL);
        super.onBackPressed();
    }

    /**
     * 登录
     */
    private void login() {

        // Both values are trimmed, so input made only of spaces counts as empty.
        user_mobile = mEtPhoneNumber.getText().toString().trim();
        userPwd = mEtPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(user_mobile)) {
            T.ss("用户名不能为空");
        } else if (TextUtils.isEmpty(userPwd)) {
            T.ss("密码不能为空");
        } else {
            UserLoginReqBean userLoginBean = new UserLoginReqBean();
            userLoginBean.setUser_tel(user_mobile);
            userLoginBean.setUser_pwd(userPwd);
            mSubscriber = new Subscriber<BaseRespBean<Tocken>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    T.ss("网络错误:" + e.getMessage());
                }

                @Override
                public void onNext(BaseRespBean<Tocken> userLoginRespBean) {

                    // Success is decided by the response code matching the string "200"; any other
                    // code shows the server's message and keeps the screen open.
                    if ("200".equals(userLoginRespBean.getCode())) {
                        Tools.setUserTocken(userLoginRespBean.getData().getTocken());
                        Tools.setUserPhone(user_mobile);
                        // 登录凭据是 tocken：密码不保存在本地，清掉以前存下的
                        BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PASSWORD, "");
                        BaseApplication.getInstance().mSharedPref.putSharePrefLong(Actions.LAST_LOGIN_TIME, System.currentTimeMillis());
                        // Callers started through startLoginActivityForResult get this code;
                        // setResult has to precede finish.
                        setResult(RESULT_CODE_LOGIN_SUCCESS);
                        finish();
                    } else {
                        //登录失败
                        T.ss(userLoginRespBean.getMsg());
                    }
                }
            };
            HttpMethod.getInstance().userLogin(mSubscriber, userLoginBean);
        }

    }

    /**
     * Shows a dialog titled with the app name that cannot be cancelled and only closes through its
     * button. The loop walks getParent() up to the outermost activity. A missing string resource
     * is caught and printed instead of thrown.
     */
    private void passwordDialog(String msg) {

        Activity mActivity = this;
        Activity mParent = mActivity.getParent();

        while (mParent != null) {
            mActivity = mParent;
            mParent = mActivity.getParent();
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Use this starter when the caller needs RESULT_CODE_LOGIN_SUCCESS or RESULT_CODE_LOGIN_FAIL
     * back under its own requestCode.
     */
    public static void startLoginActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
