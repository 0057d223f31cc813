/*
 * Builds the register body: the account and password are fixed by the nested bean's constructor
 * and nested under accountPsdRegister beside the inherited common block.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, accountPsdRegister:{account, psd}}.
 */
public class AccountPsdRegister extends MRequestBase {

    private AccountPsdRegisterBean accountPsdRegister;

    public AccountPsdRegister(AccountPsdRegisterBean accountPsdRegister) {
        this.accountPsdRegister = accountPsdRegister;
    }

    public static class AccountPsdRegisterBean {
        /**
         * Stored exactly as given, with no trimming or checks.
         */
        private String account;
        private String psd;

        public AccountPsdRegisterBean(String account, String psd) {
            this.account = account;
            this.psd = psd;
        }
    }
}
