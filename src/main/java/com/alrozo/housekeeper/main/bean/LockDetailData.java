/*
 * Groups a lock's details, its users and its house into one serializable object, filled and read
 * through plain getters and setters. Each field stays null until its setter is called, so callers
 * should check before use.
 */
package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LockDetailData implements Serializable {
    private LockInfoBean lockInfo;
    private ArrayList<LockUserBean> userList;
    private LockHouseBean houseInfo;

    public LockInfoBean getLockInfo() {
        return lockInfo;
    }

    public void setLockInfo(LockInfoBean lockInfo) {
        this.lockInfo = lockInfo;
    }

    public ArrayList<LockUserBean> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<LockUserBean> userList) {
        this.userList = userList;
    }

    public LockHouseBean getHouseInfo() {
        return houseInfo;
    }

    public void setHouseInfo(LockHouseBean houseInfo) {
        this.houseInfo = houseInfo;
    }
}
