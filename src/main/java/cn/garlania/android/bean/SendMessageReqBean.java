/*
 * Holds a single user_tel string with plain get and set access.
 */
package cn.garlania.android.bean;

public class SendMessageReqBean {

    private String user_tel;

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

}
