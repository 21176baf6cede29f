package com.alrozo.housekeeper.interfaces;

/**
 * Dialog choice; MainActivity opens system settings when isDownload is true.
 */
public interface UpgradeCallBack {
    void callback(boolean isDownload);
}
