/*
 * A read-only answer from the init endpoint: it has no setters, so only deserialization fills it,
 * and each getter returns its field as it is. The map from getLoginImages is the very instance the
 * bean holds, so changes made to it by a caller show up here too.
 */
package com.torrevan.logic.login.bean.response;

import java.util.Map;

/**
 * The SDK config of /login/user/init: real-name config, login methods and theme, WeChat and QQ ids, and
 * the URLs of the web screens.
 */
public class SdkInitReposeBean {

    private String realNameConfig;
    private String realNameTextVersion;
    /**
     * Kept as one raw string; nothing in this class splits or parses it.
     */
    private String loginMethods;
    private boolean logoInvisible;
    /**
     * Keyed by string; the bean does not check which keys are present, and the map is null when
     * the answer has no such field.
     */
    private Map<String, String> loginImages;
    private String wechatAppId;
    /**
     * Returned unchanged, like the app id and the URLs below it.
     */
    private String wechatSecret;
    private String qqAppId;
    private String payReferer;
    private String userCenterUrl;
    private String customerServiceUrl;
    private String gameConventionUrl;

    public String getRealNameConfig() {
        return realNameConfig;
    }

    public String getRealNameTextVersion() {
        return realNameTextVersion;
    }

    public String getLoginMethods() {
        return loginMethods;
    }

    public boolean isLogoInvisible() {
        return logoInvisible;
    }

    public Map<String, String> getLoginImages() {
        return loginImages;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getWechatSecret() {
        return wechatSecret;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getPayReferer() {
        return payReferer;
    }

    public String getUserCenterUrl() {
        return userCenterUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getGameConventionUrl() {
        return gameConventionUrl;
    }
}
