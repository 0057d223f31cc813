package com.torrevan.baselib.view.captcha.bean;

/** The captcha page's result: ret 0 passed, 2 closed by the user; the ticket proves the pass. */
public class CaptchaSuccessBean {
    private int ret;
    private String ticket;
    private String randstr;

    public int getRet() {
        return ret;
    }

    public String getTicket() {
        return ticket;
    }

    public String getRandstr() {
        return randstr;
    }
}
