/*
 * Plain holder for one record: a datas_id plus start and stop times kept as strings.
 */
package cn.garlania.android.bean;

public class DataBean {

    private int datas_id;
    /**
     * Stored as given; nothing here parses or checks the time text.
     */
    private String start_time;
    private String stop_time;

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public int getDatas_id() {
        return datas_id;
    }

    public void setDatas_id(int datas_id) {
        this.datas_id = datas_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
