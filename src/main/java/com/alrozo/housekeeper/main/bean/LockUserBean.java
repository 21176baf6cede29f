package com.alrozo.housekeeper.main.bean;

import java.io.Serializable;

/**
 * One key holder of a lock. keyStatusString is "有效" for an active key, otherwise the key is frozen.
 */
public class LockUserBean implements Serializable {
    private String relationId;
    private String lockId;
    private String userId;
    private String name;
    private String mobile;
    private String startDate;
    private String endDate;
    private String keyStatusString;

    public String getRelationId() {
        return relationId;
    }

    public String getLockId() {
        return lockId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getKeyStatusString() {
        return keyStatusString;
    }
}
