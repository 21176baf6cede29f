/*
 * Holds the base address and relative page paths used for the app's web pages. Each field starts
 * with a built-in default, so a model made with new is usable without any server data. parse
 * builds a fresh model from a JSON object and a domain, and keeps the same defaults for any key
 * the object lacks. The JSON keys are the literal strings in parse, not the field names, so a
 * field can be renamed freely but the server must keep sending these exact key spellings, such as
 * concactProtocol and shareSahre.
 */
package com.alrozo.housekeeper.models;

import org.json.JSONObject;

public class ResourceModel {
    /**
     * Only a default: parse always replaces it with the domainUrl argument.
     */
    public String product = "http://m.lender.example/wep/";
    public String concactProtocol = "about_app/contact_agreement.html"; // 联系人收集授权协议

    public String download = "about_app/download.html"; //下载
    public String repayment = "bill/repayment.html"; // 账单还款 & 去还款
    public String authDesc = "credit_auth/authindate.html"; //授权说明
    public String confidentAuthorizationProtocol = "credit_auth/confidentAuthorizationProtocol.html"; //保密授权协议
    public String payCenter = "credit_life/payCenter.html"; // 缴费中心
    public String creditPay = "credit_pay/credit_pay.html"; // 信用支付
    public String freeTickets = "free_tickets/free_tickets.html"; // 免息券
    public String welfare_turntable = "integral/welfare_turntable.html"; // 福利转盘
    public String changeIndex = "mycenter/change_index.html";
    public String commonQuestions = "mycenter/commonQuestions.html"; // 常见问题
    public String message_center = "mycenter/message_center.html"; // 消息中心
    public String myPortrait = "mycenter/my_portrait.html"; // 我的头像
    public String payCord = "pay/paycod.html";
    public String serviceAgreement = "protocol/serviceAgreement.html"; //服务协议
    public String redbagStrategy = "red_bag/raiders.html";//红包攻略
    public String shareSahre = "share/share.html";//分享有礼
    public String wecoinExplain = "integral/wejifenExplain.html";
    public String update_phoneNumber = "mycenter/update_phoneNumber.html";// 修改手机号

    /**
     * Reads each path with optString under a key that matches its field, falling back to the same
     * literal as the field initializer. For example, a jData without "download" leaves download as
     * "about_app/download.html". jData must not be null.
     */
    public static ResourceModel parse(JSONObject jData, String domainUrl) {
        ResourceModel model = new ResourceModel();

        // The domain is copied without checks, so a null or empty domainUrl is stored as it is.
        model.product = domainUrl;

        // A present but non-string value, such as a number, is turned into its string form rather
        // than replaced by the fallback.
        model.concactProtocol = jData.optString("concactProtocol", "about_app/contact_agreement.html");
        model.download = jData.optString("download", "about_app/download.html");
        model.repayment = jData.optString("repayment", "bill/repayment.html");
        model.authDesc = jData.optString("authDesc", "credit_auth/authindate.html");
        model.confidentAuthorizationProtocol = jData.optString("confidentAuthorizationProtocol", "credit_auth/confidentAuthorizationProtocol.html");
        model.payCenter = jData.optString("payCenter", "credit_life/payCenter.html");
        model.creditPay = jData.optString("creditPay", "credit_pay/credit_pay.html");
        model.freeTickets = jData.optString("freeTickets", "free_tickets/free_tickets.html");
        model.welfare_turntable = jData.optString("welfare_turntable", "integral/welfare_turntable.html");
        model.changeIndex = jData.optString("changeIndex", "mycenter/change_index.html");
        model.commonQuestions = jData.optString("commonQuestions", "mycenter/commonQuestions.html");
        model.message_center = jData.optString("message_center", "mycenter/message_center.html");
        model.myPortrait = jData.optString("myPortrait", "mycenter/my_portrait.html");
        model.payCord = jData.optString("payCord", "pay/paycod.html");
        model.serviceAgreement = jData.optString("serviceAgreement", "protocol/serviceAgreement.html");
        model.redbagStrategy = jData.optString("redbagStrategy", "red_bag/raiders.html");
        model.shareSahre = jData.optString("shareSahre", "share/share.html");
        model.wecoinExplain = jData.optString("wecoinExplain", "integral/wejifenExplain.html");
        model.update_phoneNumber = jData.optString("update_phoneNumber", "mycenter/update_phoneNumber.html");

        return model;
    }

}
