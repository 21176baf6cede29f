/*
 * Upgrade details parsed from a JSON object: a force flag, an online flag, a download URL, a
 * version name and code, and a description.
 */
package com.alrozo.housekeeper.models;

import org.json.JSONObject;

public class UpgradeInfo {

    public int isForce; // 是否强制升级
    public int isOnline;
    public String dowmloadUrl;

    public String version_name;
    public int version_code;
    public String versionDesc;

    //apk名
    public String apkName;


    /**
     * Missing int keys give 0 and missing string keys give "". apkName is never set here and stays
     * null.
     */
    public static UpgradeInfo parse(JSONObject jData) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();

        // Read as an int flag, so any nonzero value is stored as it stands.
        upgradeInfo.isForce = jData.optInt("isForce");
        upgradeInfo.dowmloadUrl = jData.optString("dowmloadUrl");

        upgradeInfo.version_name = jData.optString("version_name");
        upgradeInfo.version_code = jData.optInt("version_code");
        upgradeInfo.isOnline = jData.optInt("isOnline");
        upgradeInfo.versionDesc = jData.optString("versionDesc");

        return upgradeInfo;
    }
}
