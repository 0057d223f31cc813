package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, orderId} of the pay-result query.
 */
public class PayConsoleBean extends MRequestBase {

    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
