/*
 * Change-password screen. submit trims and checks the three fields, then modifyPassword sends the
 * user token, the old password and the new password through HttpMethod.updatePwd. The server's
 * message is shown, and the screen closes only when the reply code is "200".
 */
package cn.garlania.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.garlania.android.R;
import cn.garlania.android.bean.BaseRespBean;
import cn.garlania.android.http.HttpMethod;
import cn.garlania.android.utils.T;
import cn.garlania.android.utils.Tools;

import java.util.HashMap;

import rx.Subscriber;

public class ModifyPasswordActivity extends BaseActivity {
    private EditText oldpassword,password,passwordAgin;
    /**
     * Set by submit and read by modifyPassword, so they hold the values from the latest submit.
     */
    private String oldpasswordString,passwordsString,passwordAginString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        oldpassword=(EditText) findViewById(R.id.oldpassword);
        password=(EditText) findViewById(R.id.password);
        passwordAgin=(EditText) findViewById(R.id.passwordAgin);
    }

    public void back(View view){
        finish();
    }

    /**
     * 提交修改密码
     * @param view
     */
    public void submit(View view){
        // Trimming makes spaces-only input count as empty. Checks run in order: old password
        // empty, new and repeat differ, new shorter than 6. Example: "abc" twice passes the match
        // and fails the length check.
        oldpasswordString=oldpassword.getText().toString().trim();
        passwordsString=password.getText().toString().trim();
        passwordAginString=passwordAgin.getText().toString().trim();
        if(oldpasswordString==null ||oldpasswordString.length()==0){
            T.ss("请输入旧密码");
        }else if(passwordsString==null || passwordAginString==null){
            T.ss("请输入新密码");
        }else if(!passwordsString.equals(passwordAginString)){
            T.ss("两次输入的密码不一致");
        }else if(passwordsString.length()<6){
            T.ss("新密码长度最少为6位");
        }else{
            modifyPassword();
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword(){
        HashMap<String, String> parms = new HashMap<>();
        parms.put("user_tocken", Tools.getUserTocken());
        parms.put("custPwd",oldpasswordString );
        parms.put("newPwd",passwordsString);
        HttpMethod.getInstance().updatePwd(new Subscriber<BaseRespBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any request failure shows a generic toast and leaves the screen open for another
                // try.
                T.ss("网络请求失败，请稍后重试");
            }

            @Override
            public void onNext(BaseRespBean baseRespBean) {
                T.ss(baseRespBean.getMsg());
                // Comparing from the literal side gives false rather than an exception when the
                // code is null.
                if ("200".equals(baseRespBean.getCode())) {
                    finish();
                }
            }
        }, parms);
    }

}
