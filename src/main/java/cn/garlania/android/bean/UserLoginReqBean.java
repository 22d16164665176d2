/*
 * Login request holder that carries the phone number and password as plain strings, with no
 * validation here.
 */
package cn.garlania.android.bean;

public class UserLoginReqBean {

    private String user_tel;
    private String user_pwd;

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
}
