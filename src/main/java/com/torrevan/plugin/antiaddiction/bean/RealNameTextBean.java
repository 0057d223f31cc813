package com.torrevan.plugin.antiaddiction.bean;

/**
 * The texts of /login/user/getTips (HTML). Each field name is the key ParseTextUtils stores and
 * reads the text under; a field left null is not part of the set.
 */
public class RealNameTextBean {

    private String agreement;
    private String NoRealNameTips;
    private String ChargeLimitTipsNoRealName;
    private String UnderAgeNonGameHours;
    private String UnderAgeExpires;
    private String TouristExpires;
    private String ChargeLimitTipsUnder8;
    private String ChargeLimitTipsSingle;
    private String ChargeLimitTipsMonth;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }
}
