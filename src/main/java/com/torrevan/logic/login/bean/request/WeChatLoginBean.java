/*
 * Builds the WeChat login body: openId and unionId are fixed by the nested bean's constructor and
 * nested under wechatAccountParams beside the inherited common block.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, wechatAccountParams:{openId, unionId}}.
 */
public class WeChatLoginBean extends MRequestBase {

    private WechatAccountParamsBean wechatAccountParams;

    public WeChatLoginBean(WechatAccountParamsBean wechatAccountParams) {
        this.wechatAccountParams = wechatAccountParams;
    }

    public static class WechatAccountParamsBean {
        /**
         * Both ids are stored as given; nothing here checks that either is present.
         */
        private String openId;
        private String unionId;

        public WechatAccountParamsBean(String openId, String unionId) {
            this.openId = openId;
            this.unionId = unionId;
        }
    }
}
