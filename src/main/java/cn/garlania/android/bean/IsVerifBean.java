/*
 * Pairs the user_tel and user_verif strings, both stored as given with no checks.
 */
package cn.garlania.android.bean;

public class IsVerifBean {

    private String user_verif;
    private String user_tel;

    public String getUser_verif() {
        return user_verif;
    }

    public void setUser_verif(String user_verif) {
        this.user_verif = user_verif;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

}
