/*
 * Lists the server environments the app can target, each with a display label, an API base URL and
 * an H5 base URL. getType maps a stored base URL back to its environment, and getList builds the
 * choices for switching to another environment.
 */
package com.alrozo.housekeeper.enums;

import com.alrozo.housekeeper.models.TextValueObj;

import java.util.ArrayList;

public enum ApiType {
    ONLINE("服务器 Online", "https://app.example/manage/", "https://app.example/#/"),
    TEST("服务器 Test", "https://test.app.example/manage/", "https://test.app.example/#/"),
    LOCAL("服务器 Local", "https://test.app.example/manage/", "https://172.23.0.108:8080/#/"),
    STAGE("服务器 Stage", "https://stage.app.example/manage/", "https://stage.app.example/#/");

    private String desc;
    private String baseUrl;
    private String h5BaseUrl;

    ApiType(String desc, String baseUrl, String h5BaseUrl) {
        this.desc = desc;
        this.baseUrl = baseUrl;
        this.h5BaseUrl = h5BaseUrl;
    }

    /**
     * 根据url得到枚举对象
     *
     * @param url 服务器url
     * @return 匹配的枚举对象，没有匹配时返回ONLINE
     */
    public static ApiType getType(String url) {
        // Matches baseUrl by exact string. TEST and LOCAL share one baseUrl, so that URL resolves
        // to TEST, which is declared first. A null or unknown URL falls back to ONLINE.
        for (ApiType type : values()) {
            if (type.baseUrl.equals(url)) {
                return type;
            }
        }

        return ONLINE;
    }

    public String getDesc() {
        return desc;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String h5BaseUrl() {
        return h5BaseUrl;
    }

    @Override
    public String toString() {
        return desc;
    }

    public static ArrayList<TextValueObj> getList(ApiType apiType) {
        ArrayList<TextValueObj> list = new ArrayList<>(values().length);
        for (ApiType apiUrlType : ApiType.values()) {
            // Skips the current type, so getList(TEST) yields Online, Local and Stage in
            // declaration order; passing null keeps all four.
            if (apiUrlType != apiType) {
                list.add(new TextValueObj(apiUrlType.desc, apiUrlType.baseUrl));
            }
        }
        return list;
    }
}
