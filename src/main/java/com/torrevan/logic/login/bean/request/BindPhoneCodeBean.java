package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, mobileAccountParams:{mobile, code}} that binds a phone to the logged-in user.
 */
public class BindPhoneCodeBean extends MRequestBase {

    private MobileAccountParamsBean mobileAccountParams;

    public BindPhoneCodeBean(MobileAccountParamsBean mobileAccountParams) {
        this.mobileAccountParams = mobileAccountParams;
    }

    /** The same phone and code pair as the phone login's. */
    public static class MobileAccountParamsBean extends PhoneCodeLogin.MobileAccountParamsBean {
        public MobileAccountParamsBean(String mobile, String code) {
            super(mobile, code);
        }
    }
}
