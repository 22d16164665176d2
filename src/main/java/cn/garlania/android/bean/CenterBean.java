/*
 * Serializable holder for one displayed item: a bitmap and its image URL, a name, and the toys_id
 * and parent_id numbers.
 */
package cn.garlania.android.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CenterBean implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 7314798688932428397L;
    private Bitmap bitmap;
    private String imageUrl;
    private String name;
    private int toys_id;
    private int parent_id;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Exposes the fixed version number above.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getToys_id() {
        return toys_id;
    }

    public void setToys_id(int toys_id) {
        this.toys_id = toys_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

}
