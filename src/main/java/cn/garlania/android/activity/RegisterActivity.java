/*
 * Registration screen that takes a phone number, an SMS code and a password. The code button sends
 * the number through HttpMethod.sendMessage, and the register button checks the three fields and
 * sends them through HttpMethod.userRegister. Each server reply's msg is shown as a toast. Only a
 * code of "200" on registration opens the login screen and closes this one, and the back icon just
 * finishes.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.garlania.android.R;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.SendMessageReqBean;
import cn.garlania.android.bean.UserRegisterReqBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;

import rx.Subscriber;

/**
 * 注册：手机号、短信验证码和密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhoneNumber;
    private EditText mEtVerifyCode;
    private EditText mEtPassWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mEtPassWord = (EditText) findViewById(R.id.et_pass_word);

        // All three clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.tv_get_verify_code).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerif();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    //获取验证码
    private void getVerif() {
        // Only emptiness is checked here, after trimming; the number's format is left to the
        // server.
        String phone = mEtPhoneNumber.getText().toString().trim();
        if (phone.length() == 0) {
            T.ss("请输入手机号");
            return;
        }
        SendMessageReqBean sendMessageReqBean = new SendMessageReqBean();
        sendMessageReqBean.setUser_tel(phone);
        // onNext toasts the server's msg whatever its code, so the user sees the server's own
        // wording; onError covers failures of the request itself.
        HttpMethod.getInstance().sendMessage(new Subscriber<BaseRespBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                T.ss("获取验证码错误。请检查网络连接!");
            }

            @Override
            public void onNext(BaseRespBean baseRespBean) {
                T.ss(baseRespBean.getMsg());
            }
        }, sendMessageReqBean);
    }

    //注册，成功后回到登录页
    private void register() {
        String phone = mEtPhoneNumber.getText().toString().trim();
        String verif = mEtVerifyCode.getText().toString().trim();
        String password = mEtPassWord.getText().toString().trim();
        // Checks run in field order and stop at the first failure, so only one toast appears.
        // Example: the password "  abc12 " trims to "abc12", which has five characters and is
        // rejected by the length rule.
        if (phone.length() == 0) {
            T.ss("请输入手机号");
        } else if (verif.length() == 0) {
            T.ss("请输入验证码");
        } else if (password.length() == 0) {
            T.ss("请输入密码");
        } else if (password.length() < 6) {
            T.ss("密码长度最少为6位");
        } else {
            UserRegisterReqBean userRegisterReqBean = new UserRegisterReqBean();
            userRegisterReqBean.setUser_tel(phone);
            userRegisterReqBean.setUser_pwd(password);
            userRegisterReqBean.setUser_verif(verif);
            HttpMethod.getInstance().userRegister(new Subscriber<BaseRespBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    T.ss("网络请求失败，请稍后重试");
                }

                @Override
                public void onNext(BaseRespBean baseRespBean) {
                    T.ss(baseRespBean.getMsg());
                    // Any other code leaves the user on this screen with the fields kept, so they
                    // can correct them and retry.
                    if ("200".equals(baseRespBean.getCode())) {
                        LoginActivity.startLoginActivity(RegisterActivity.this);
                        finish();
                    }
                }
            }, userRegisterReqBean);
        }
    }

    /**
     * Static entry point, so callers need not build the Intent themselves; it adds no extras.
     */
    public static void startRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }
}
