/*
 * Pairs each verification-code purpose with a numeric code and a label. getType searches the
 * constants in order and falls back to REGIST for an unmatched code such as 6.
 */
package com.alrozo.housekeeper.enums;

/**
 * @Description: 获取验证码类型
 */

public enum AuthCodeType {

    FORGET_DRAW_PASWORD(3, "忘记提现密码"),
    CHANGE_PHONE(4, "修改手机号"),
    DRAW_MONEY(5, "提现"),
    LOGIN_PASSWORD(7, "设置/忘记登陆密码"),
    REGIST(8, "注册"),
    DRAW_MONEY_3_1(10, "提现3.1App"),
    RED_PACKET(11, "红包"),
    MODIFY_PHONE_STEP_2(13, "修改手机号第二步"),
    AUTH_CODE_LOGIN(16, "验证码登录");

    private int value;
    private String text;

    AuthCodeType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static AuthCodeType getType(int value) {
        for (AuthCodeType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return REGIST;
    }
}
