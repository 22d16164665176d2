/*
 * Holds one item's toys_name, toys_img, toys_message and numeric toys_id, with a plain getter and
 * setter for each.
 */
package cn.garlania.android.bean;

public class ToyBean {

    private String toys_name;
    private String toys_img;
    private String toys_message;
    /**
     * Kept as an int here, while ToysContentReqBean holds toys_id as a String, so passing it there
     * needs a conversion such as String.valueOf.
     */
    private int toys_id;

    public String getToys_name() {
        return toys_name;
    }

    public void setToys_name(String toys_name) {
        this.toys_name = toys_name;
    }

    public String getToys_img() {
        return toys_img;
    }

    public void setToys_img(String toys_img) {
        this.toys_img = toys_img;
    }

    public String getToys_message() {
        return toys_message;
    }

    public void setToys_message(String toys_message) {
        this.toys_message = toys_message;
    }

    public int getToys_id() {
        return toys_id;
    }

    public void setToys_id(int toys_id) {
        this.toys_id = toys_id;
    }
}
