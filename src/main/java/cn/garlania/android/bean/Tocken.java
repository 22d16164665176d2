/*
 * Wraps one tocken string with plain get and set access.
 */
package cn.garlania.android.bean;

public class Tocken {

    private String tocken;

    public String getTocken() {
        return tocken;
    }

    public void setTocken(String tocken) {
        this.tocken = tocken;
    }
}
