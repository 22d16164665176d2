/*
 * Second step of password recovery: takes a new password and sends it to the server along with the
 * phone number and verification code passed in by the first step. startFindPassWordActivity puts
 * the number and code into the intent; onCreate reads the number, and updatePassword reads the
 * code from the same intent when it builds the request. A "200" reply shows the server's message
 * and closes the screen; any other code shows the message and leaves the screen open for another
 * try.
 */
package cn.garlania.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.android.R;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.bean.UpdatePwdReqBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;

import rx.Subscriber;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by startFindPassWordActivity and the reads in this class.
     */
    public static final String EXTRA_NAME = "username";
    public static final String EXTRA_VERIF = "verif";
    private EditText mEtPassWord;

    private String userPasswd;
    private String mobile;//手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // Requires the intent to carry extras; getExtras() returns null when none were put, so
        // this screen is meant to be opened through startFindPassWordActivity.
        mobile = getIntent().getExtras().getString(EXTRA_NAME);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                updatePassword();
                break;
        }
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvNext = (TextView) findViewById(R.id.tv_next);
        mEtPassWord = (EditText) findViewById(R.id.et_pass_word);

        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    public static void startFindPassWordActivity(Context context, String username, String verif) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra(EXTRA_NAME, username);
        intent.putExtra(EXTRA_VERIF, verif);
        context.startActivity(intent);
    }

    private void updatePassword() {
        // Trimmed before the checks, so "  abc123  " is sent as "abc123" and an entry of only
        // spaces counts as empty.
        userPasswd = mEtPassWord.getText().toString().trim();

        if (TextUtils.isEmpty(userPasswd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (userPasswd.length() < 6) {
            T.ss("新密码长度最少为6位");
        } else {
            Subscriber<BaseRespBean> subscriber = new Subscriber<BaseRespBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Called on transport failure; replies the server rejects arrive in onNext
                    // instead.
                    T.ss("网络请求失败，请稍后重试");
                }

                @Override
                public void onNext(BaseRespBean baseRespBean) {
                    if ("200".equals(baseRespBean.getCode())) {
                        T.ss(baseRespBean.getMsg());
                        finish();
                    } else {
                        T.ss(baseRespBean.getMsg());
                    }
                }
            };

            UpdatePwdReqBean updatePwdReqBean = new UpdatePwdReqBean();
            updatePwdReqBean.setUser_tel(mobile);
            updatePwdReqBean.setUser_pwd(userPasswd);
            // The code is read from the intent at send time; the first step already rejects an
            // empty code.
            updatePwdReqBean.setUser_verif(getIntent().getStringExtra(EXTRA_VERIF));
            HttpMethod.getInstance().uppwd(subscriber, updatePwdReqBean);
        }
    }

}
