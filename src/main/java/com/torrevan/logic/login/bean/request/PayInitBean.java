package com.torrevan.logic.login.bean.request;

/**
 * The pay init's answer: the order and the cashier page that pays it (loaded as payUrl?data).
 */
public class PayInitBean {

    private String orderId;
    private String payUrl;
    private String data;

    public String getOrderId() {
        return orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getData() {
        return data;
    }
}
