/*
 * Plain data holder for the privacy and agreement text: the agreement string, three links (child
 * rules, privacy agreement and user agreement), and two flags for showing the logo and for forcing
 * the agreement prompt. It has no logic, and each field has only a getter and a setter. Strings
 * that are never set stay null, and flags that are never set stay false.
 */
package com.torrevan.logic.login.bean.response;

/**
 * @类名称：GetPrivacyTextBean
 * @类描述：隐私政策的文本信息
 */

public class GetPrivacyTextBean {

    private String agreement;
    private String childRuleUrl;
    private String privacyAgreementUrl;
    private String userAgreementUrl;
    private boolean showLogo;
    private boolean forceAgreementAlert;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getChildRuleUrl() {
        return childRuleUrl;
    }

    public void setChildRuleUrl(String childRuleUrl) {
        this.childRuleUrl = childRuleUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean isForceAgreementAlert() {
        return forceAgreementAlert;
    }

    public void setForceAgreementAlert(boolean forceAgreementAlert) {
        this.forceAgreementAlert = forceAgreementAlert;
    }
}
