package com.torrevan.logic.login.bean.response;

import com.torrevan.baselib.https.bean.ResultBean;

/**
 * The WeChat API's access-token answer. It is a ResultBean so that the HTTP client hands a GET's answer
 * (which has no code) to onFinish.
 */
public class WeChatAccountBean extends ResultBean<Object> {

    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
