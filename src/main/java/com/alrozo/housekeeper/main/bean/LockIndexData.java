package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the lock list.
 */
public class LockIndexData implements Serializable {
    private ArrayList<LockIndexBean> lockList;

    public ArrayList<LockIndexBean> getLockList() {
        return lockList;
    }
}
