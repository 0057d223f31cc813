package com.torrevan.baselib.data;

/** A captcha check's result, handed from the captcha page to the request that waits for it. */
public class RequestLimit {
    private String ret;
    private String ticket;
    private String randstr;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRandstr() {
        return randstr;
    }

    public void setRandstr(String randstr) {
        this.randstr = randstr;
    }
}
