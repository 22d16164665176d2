/*
 * Request holder for changing a password: phone number, password and SMS code, the same fields as
 * UserRegisterReqBean.
 */
package cn.garlania.android.bean;

public class UpdatePwdReqBean {

    private String user_tel;
    /**
     * Stored as given; this class does no length check of its own.
     */
    private String user_pwd;
    // 短信验证码
    private String user_verif;

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public String getUser_verif() {
        return user_verif;
    }

    public void setUser_verif(String user_verif) {
        this.user_verif = user_verif;
    }
}
