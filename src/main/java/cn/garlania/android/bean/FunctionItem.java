/*
 * Data for one cell of the function grid: text fields plus the resource id of an image.
 */
package cn.garlania.android.bean;

/**
 * 功能格子的一项
 */
public class FunctionItem {

    private String id;
    private String name;
    private String des;
    private int order;
    /**
     * 图标的资源id
     */
    private int image;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns the drawable resource id for use with setImageResource; it is 0 when never set.
     */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
