/*
 * Holds one title-and-content pair for a row of the personal-info list; both are plain strings set
 * by the caller.
 */
package cn.garlania.android.bean;

/**
 * 个人信息列表的一行：标题和内容
 */
public class CenterUserInfoItemBean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
