/*
 * Gateway base URLs and endpoint paths for the login and pay APIs. Every path ends in "?", so
 * ApiClient can append its query string of common parameters right after it; ApiClient also
 * prefixes gatewayUrl. The fields from payReferer on are not final and can be reassigned at
 * runtime.
 */
package com.torrevan.logic.api;

public class ApiUrls {
    public static final String gatewayUrl = "https://gateway.example";
    public static final String gatewayUrlBackup = "https://gateway.example";
    
    public static final String userInitPath = "/login/user/init?";
    public static final String registerCustomerPath = "/login/user/register/customer?";
    public static final String loginCustomerPath = "/login/user/login/customer?";
    public static final String loginVisitorPath = "/login/user/login/visitor?";
    public static final String sendVerifyCodePath = "/login/verifyCode/send?";
    public static final String loginMobilePath = "/login/user/login/mobile?";
    public static final String loginWechatPath = "/login/user/login/wechat?";
    public static final String loginQqPath = "/login/user/login/qq?";
    public static final String loginTokenPath = "/login/token/login?";
    public static final String bindMobilePath = "/login/user/bind/mobile?";
    public static final String payInitPath = "/charge/pay/payInit?";
    public static final String queryPayResultPath = "/charge/pay/queryResult?";
    public static final String loginOneKeyPath = "/login/user/login/onekey?";
    
    /**
     * Starts empty; because it is not final, it can be set at runtime.
     */
    public static String payReferer = "";
    public static String agreementSavePath = "/login/user/agreement/save?";
    public static String tipsAgreementPath = "/login/user/getTipsAgreement?";
    public static String scanCodeLoginPath = "/login/pc/scanCode/login?";
    public static String scanCodePreOrderPath = "/charge/pay/pc/scanCode/preOrder?";
    public static String activationReportPath = "/login/user/activation/report?";
}
