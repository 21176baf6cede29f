package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * The lock itself in the lock detail. type 0 is a main door, 1 a room door.
 */
public class LockInfoBean implements Serializable {
    private String id;
    private int type;
    private String typeString;
    private String mac;
    private String brandString;
    private String batteryPercent;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTypeString() {
        return typeString;
    }

    public String getMac() {
        return mac;
    }

    public String getBrandString() {
        return brandString;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }
}
