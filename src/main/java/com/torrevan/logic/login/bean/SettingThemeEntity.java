/*
 * A mutable holder for the login screens' look, filled through setters and read back through
 * getters. No method checks or converts a value, so a newly built instance holds 0 for each
 * colour, false for the logo switch and null for every image and name until something sets them.
 */
package com.torrevan.logic.login.bean;

/**
 * The login screens' theme: colour resource ids, the logo switch and the method images and names.
 */
public class SettingThemeEntity {

    private int btnColorBg;
    private int btnFontColor;
    private int tvColor;
    private int tvOtherColor;
    /**
     * True is stored and returned unchanged; nothing here hides any view.
     */
    private boolean logoInvisible;
    /**
     * Image and name come in pairs, one pair each for email, WeChat and other logins; the images
     * can be set here but have no getter, while each name has both.
     */
    private String emailLoginImg;
    private String emailLoginName;
    private String wechatLoginImg;
    private String wechatLoginName;
    private String otherLoginImg;
    private String otherLoginName;

    /**
     * Returns whatever int was last set, with no check that it is a valid resource id.
     */
    public int getBtnColorBg() {
        return btnColorBg;
    }

    public void setBtnColorBg(int btnColorBg) {
        this.btnColorBg = btnColorBg;
    }

    public void setBtnFontColor(int btnFontColor) {
        this.btnFontColor = btnFontColor;
    }

    public void setTvColor(int tvColor) {
        this.tvColor = tvColor;
    }

    public void setTvOtherColor(int tvOtherColor) {
        this.tvOtherColor = tvOtherColor;
    }

    public boolean isLogoInvisible() {
        return logoInvisible;
    }

    public void setLogoInvisible(boolean logoInvisible) {
        this.logoInvisible = logoInvisible;
    }

    public void setEmailLoginImg(String emailLoginImg) {
        this.emailLoginImg = emailLoginImg;
    }

    public String getEmailLoginName() {
        return emailLoginName;
    }

    public void setEmailLoginName(String emailLoginName) {
        this.emailLoginName = emailLoginName;
    }

    public void setWechatLoginImg(String wechatLoginImg) {
        this.wechatLoginImg = wechatLoginImg;
    }

    public String getWechatLoginName() {
        return wechatLoginName;
    }

    public void setWechatLoginName(String wechatLoginName) {
        this.wechatLoginName = wechatLoginName;
    }

    public void setOtherLoginImg(String otherLoginImg) {
        this.otherLoginImg = otherLoginImg;
    }

    public String getOtherLoginName() {
        return otherLoginName;
    }

    public void setOtherLoginName(String otherLoginName) {
        this.otherLoginName = otherLoginName;
    }
}
