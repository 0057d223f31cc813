package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat OpenSDK (see WXAPIFactory): a request to the WeChat app. */
public abstract class BaseReq {
}
