/*
 * Holds one row of the lock list: the lock id, the parts of its address, the names of the key
 * holders, the brand and key status texts, the battery text and the door type. The fields have
 * getters only and no setters.
 */
package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the lock list. type 0 is a main door, 1 a room door; batteryPercent is like "80%" or
 * empty when unknown.
 */
public class LockIndexBean implements Serializable {
    private String lockId;
    private String community;
    private String building;
    private String unit;
    private String suiteNum;
    private ArrayList<String> userName;
    private String brandStr;
    private String keyStatusStr;
    private String batteryPercent;
    private int type;

    public String getLockId() {
        return lockId;
    }

    public String getCommunity() {
        return community;
    }

    public String getBuilding() {
        return building;
    }

    public String getUnit() {
        return unit;
    }

    public String getSuiteNum() {
        return suiteNum;
    }

    /**
     * Returns the list itself, so a caller that changes it also changes this row.
     */
    public ArrayList<String> getUserName() {
        return userName;
    }

    public String getBrandStr() {
        return brandStr;
    }

    public String getKeyStatusStr() {
        return keyStatusStr;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }

    public int getType() {
        return type;
    }
}
