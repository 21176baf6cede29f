package com.alrozo.housekeeper.interfaces;

/**
 * Dialog choice; MainActivity opens system settings when confirmed is true.
 */
public interface UpgradeCallBack {
    void callback(boolean confirmed);
}
