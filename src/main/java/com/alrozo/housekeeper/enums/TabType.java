package com.alrozo.housekeeper.enums;

/**
 * @Description: tab类型
 */

public enum TabType {
    //奖励
    Prize("奖励"),
    //薅羊毛
    Sheep("薅羊毛"),
    //微积分
    WeScore("微积分"),
    //提现
    Cash("提现"),
    //首页
    Home("首页"),
    //首页提额
    HomeTie("首页提额"),
    //精英贷
    EliteLoan("精英贷"),
    //用户中心
    UpdateCreditInfo("用户中心"),
    //信用档案
    UpdateCreditLine("信用档案"),
    //信用起跑线
    CreditLineAllAuth("信用起跑线"),
    //授权成功
    AuthSuccessful("授权成功"),
    //权限解封
    PrivilegeCredit("权限解封"),
    //未知
    UN_KNOW("未知");

    /**
     * Only the constant itself identifies a tab; this type offers no getter for the label.
     */
    TabType(String text){
    }
}
