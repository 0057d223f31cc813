package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat OpenSDK (see WXAPIFactory): an answer of the WeChat app. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
