package com.torrevan.logic.login.bean;

/**
 * The login screens' theme: colour resource ids, the logo switch and the method images and names.
 */
public class SettingThemeEntity {

    private int btnColorBg;
    private int btnFontColor;
    private int tvColor;
    private int tvOtherColor;
    private boolean logoInvisible;
    private String emailLoginImg;
    private String emailLoginName;
    private String wechatLoginImg;
    private String wechatLoginName;
    private String otherLoginImg;
    private String otherLoginName;

    public int getBtnColorBg() {
        return btnColorBg;
    }

    public void setBtnColorBg(int btnColorBg) {
        this.btnColorBg = btnColorBg;
    }

    public int getBtnFontColor() {
        return btnFontColor;
    }

    public void setBtnFontColor(int btnFontColor) {
        this.btnFontColor = btnFontColor;
    }

    public int getTvColor() {
        return tvColor;
    }

    public void setTvColor(int tvColor) {
        this.tvColor = tvColor;
    }

    public int getTvOtherColor() {
        return tvOtherColor;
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

    public String getEmailLoginImg() {
        return emailLoginImg;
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

    public String getWechatLoginImg() {
        return wechatLoginImg;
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

    public String getOtherLoginImg() {
        return otherLoginImg;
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
