/*
 * A plain mutable pair: whether a phone is bound, and its number. The setters store values
 * unchanged, so a new instance reads false and null until it is set.
 */
package com.torrevan.logic.login.bean.response;

/**
 * What the game gets from a phone binding.
 */
public class BindPhoneResult {

    private boolean bindPhone;
    private String bindPhoneNumber;

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindPhoneNumber() {
        return bindPhoneNumber;
    }

    public void setBindPhoneNumber(String bindPhoneNumber) {
        this.bindPhoneNumber = bindPhoneNumber;
    }
}
