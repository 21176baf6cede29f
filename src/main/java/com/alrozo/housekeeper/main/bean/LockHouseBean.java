package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * The house a lock belongs to, for the lock detail address.
 */
public class LockHouseBean implements Serializable {
    private String community;
    private String building;
    private String unit;
    private String suiteNum;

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
}
