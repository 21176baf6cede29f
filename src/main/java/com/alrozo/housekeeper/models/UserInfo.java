/*
 * Serializable user profile parsed from a JSON object, holding identity, contact, status, company,
 * city and level fields.
 */
package com.alrozo.housekeeper.models;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {

    public String id;//用户id
    public String name;//姓名
    public String phone;//电话
    public String username;//账号
    public String salt;
    /**
     * Boxed so it can hold null, but parse always sets a value.
     */
    public Integer status;//用户状态

    public String substationName;//公司名字
    /**
     * Also boxed. After parse it is 0 when the key is absent, never null.
     */
    public Integer yn;
    public String city;//所属地
    public long cityCode;
    public int level;//等级
    public int apartmentType;//公寓类型


    /**
     * 解析
     */
    public static UserInfo parse(JSONObject jData) {
        // String fields default to "" and number fields default to 0 when their key is missing.
        // The one exception is status, shown below.
        UserInfo userInfo = new UserInfo();

        userInfo.id = jData.optString("id");
        userInfo.name = jData.optString("name");
        userInfo.phone = jData.optString("phone");
        userInfo.username = jData.optString("username");
        userInfo.salt = jData.optString("salt");
        // Unlike the other numbers, a missing status gives 1, not 0.
        userInfo.status = jData.optInt("status",1);
        userInfo.substationName = jData.optString("substationName");
        userInfo.yn = jData.optInt("yn");
        userInfo.city = jData.optString("city");
        // Read as a long, so codes larger than the int range are kept whole.
        userInfo.cityCode = jData.optLong("cityCode");
        userInfo.level = jData.optInt("level");
        userInfo.apartmentType = jData.optInt("apartmentType");

        return userInfo;
    }
}
