/*
 * Builds the phone-code login body: the mobile and code are fixed by the nested bean's constructor
 * and nested under mobileAccountParams beside the inherited common block.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, mobileAccountParams:{mobile, code}}.
 */
public class PhoneCodeLogin extends MRequestBase {

    private MobileAccountParamsBean mobileAccountParams;

    public PhoneCodeLogin(MobileAccountParamsBean mobileAccountParams) {
        this.mobileAccountParams = mobileAccountParams;
    }

    /**
     * BindPhoneCodeBean's pair extends this class, so both requests send the same two fields.
     */
    public static class MobileAccountParamsBean {
        private String mobile;
        private String code;

        public MobileAccountParamsBean(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }
}
