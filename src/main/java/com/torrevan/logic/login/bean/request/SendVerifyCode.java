package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, mobile, type} that asks for an SMS code; type is the code's use, as the
 * code page sends it (1 login, 2 bind phone).
 */
public class SendVerifyCode extends MRequestBase {

    private String mobile;
    private int type;

    public SendVerifyCode(String mobile, int type) {
        this.mobile = mobile;
        this.type = type;
    }
}
