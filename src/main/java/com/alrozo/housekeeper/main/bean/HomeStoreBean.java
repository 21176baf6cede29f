package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * One shop of the home shop picker.
 */
public class HomeStoreBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
