/*
 * Shared constants for the login flow: action names for closing and for the privacy links, numeric
 * page and state codes, login-type names and a back-navigation name. All are compile-time
 * constants, so classes that use them compile the values in, and a change needs those classes
 * rebuilt.
 */
package com.torrevan.logic.configs;

public class LoginConstants {
    public static final String actionClose = "CLOSE";
    public static final String actionCheckboxPrivacy = "CHECKBOXPRIVACY";
    public static final String actionUserPrivacy = "USERPRIVACY";
    public static final String actionPrivacyPolicy = "PRIVACYPOLICY";
    
    /**
     * The login screens' page codes (see LoginViewManager), which ViewLoginHelper's reports also
     * use. The stateCodeN constants hold codes that no page has.
     */
    public static final int pagePhone = 1;
    /**
     * The codes are not in page order: the SMS-code page follows the phone page but takes 11.
     */
    public static final int pageSmsCode = 11;
    public static final int pageAccount = 2;
    public static final int stateCode3 = 3;
    public static final int pageHistory = 4;
    public static final int stateCode5 = 5;
    public static final int stateCode6 = 6;
    public static final int stateCode7 = 7;
    public static final int stateCode8 = 8;
    public static final int pageOneKey = 9;
    public static final int pageOtherMethods = 10;
    public static final int pageRegister = 12;
    public static final int pageRegistered = 13;
    public static final int stateCode14 = 14;
    
    // 登录类型
    public static final String loginTypeVisitor = "VISITOR";
    public static final String loginTypeWechat = "WECHAT";
    public static final String loginTypeQq = "QQ";
    public static final String loginTypeCustomer = "CUSTOMER";
    public static final String loginTypeMobile = "MOBILE";
    public static final String loginTypeEmail = "EMAIL";
    public static final String loginTypeOneKey = "ONE_KEY";
    public static final String loginTypeWeibo = "WEIBO";
    public static final String loginTypeOther = "OTHER";
    public static final String loginTypeHistory = "HISTORY";
    public static final String loginTypeApple = "APPLE";
    
    public static final String navBack = "BACK";
}
