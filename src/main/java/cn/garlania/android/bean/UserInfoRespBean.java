/*
 * User profile fields from the server: name, gender code, age, address and avatar URL, each with a
 * getter and setter.
 */
package cn.garlania.android.bean;

public class UserInfoRespBean {

    private String user_name;
    // 0 为女，其他为男
    private int user_gender;
    /**
     * A new instance holds 0 in both int fields until they are set, so an unset gender reads as
     * the 0 case.
     */
    private int user_age;
    private String user_address;
    // 头像的 URL，没有时为 ""
    private String user_img;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getUser_age() {
        return user_age;
    }

    public void setUser_age(int user_age) {
        this.user_age = user_age;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }
}
