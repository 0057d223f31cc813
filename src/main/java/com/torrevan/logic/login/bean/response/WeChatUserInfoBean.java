package com.torrevan.logic.login.bean.response;

import com.torrevan.baselib.https.bean.ResultBean;

/**
 * The WeChat API's user-info answer; a ResultBean for the same reason as WeChatAccountBean.
 */
public class WeChatUserInfoBean extends ResultBean<Object> {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
