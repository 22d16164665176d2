/*
 * Holds toys_id as a String, unlike the int toys_id in ToyBean and CenterBean.
 */
package cn.garlania.android.bean;

public class ToysContentReqBean {

    private String toys_id;

    public String getToys_id() {
        return toys_id;
    }

    public void setToys_id(String toys_id) {
        this.toys_id = toys_id;
    }

}
