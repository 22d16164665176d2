/*
 * First-level entry of the region picker; only the name is exposed.
 */
package cn.garlania.android.bean;

/**
 * 地区选择器第一级的条目，选择器显示 toString() 即省名
 */
public class ProvinceBean {

    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
