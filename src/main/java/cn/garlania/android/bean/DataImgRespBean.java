/*
 * Holds one datas_url string, the only field of this object.
 */
package cn.garlania.android.bean;

public class DataImgRespBean {

    private String datas_url;

    public String getDatas_url() {
        return datas_url;
    }

    public void setDatas_url(String datas_url) {
        this.datas_url = datas_url;
    }

}
