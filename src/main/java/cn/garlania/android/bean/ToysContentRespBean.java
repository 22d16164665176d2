/*
 * Holds one toys_url string with plain get and set access.
 */
package cn.garlania.android.bean;

public class ToysContentRespBean {

    private String toys_url;

    public String getToys_url() {
        return toys_url;
    }

    public void setToys_url(String toys_url) {
        this.toys_url = toys_url;
    }

}
