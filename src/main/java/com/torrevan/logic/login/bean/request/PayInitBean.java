package com.torrevan.logic.login.bean.request;

/**
 * The pay init's answer: the cashier page that pays the order (loaded as payUrl?data).
 */
public class PayInitBean {

    private String payUrl;
    private String data;

    public String getPayUrl() {
        return payUrl;
    }

    public String getData() {
        return data;
    }
}
