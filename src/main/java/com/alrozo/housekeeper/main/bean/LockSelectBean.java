package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * One option of a lock list filter. tag 1 marks the chosen option; value is what the request sends
 * and desc the header text.
 */
public class LockSelectBean implements Serializable {
    private int tag;
    private String title;
    private String value;
    private String desc;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
