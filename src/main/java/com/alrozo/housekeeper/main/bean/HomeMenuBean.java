package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * One home menu icon. actionType 1 opens a screen by title, 2 opens jumpUrl as a web page, 3 shows
 * jumpUrl as a toast.
 */
public class HomeMenuBean implements Serializable {
    private String title;
    private String iconUrl;
    private int actionType;
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
