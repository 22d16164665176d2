/*
 * Two-field request holder, the tocken value and a datas_id, both plain strings with getters and
 * setters.
 */
package cn.garlania.android.bean;

public class DataImgReqBean {

    private String tocken;
    private String datas_id;

    public String getTocken() {
        return tocken;
    }

    public void setTocken(String tocken) {
        this.tocken = tocken;
    }

    public String getDatas_id() {
        return datas_id;
    }

    public void setDatas_id(String datas_id) {
        this.datas_id = datas_id;
    }
}
