package com.torrevan.baselib.data;

import com.torrevan.baselib.https.bean.CommonBean;
import com.torrevan.baselib.utils.DeviceUtils;

/**
 * Base of the request bodies: the "common" block of device and client data that every request to
 * the gateway carries, and to which a captcha retry adds its requestLimit.
 */
public class MRequestBase {

    private CommonBean common;

    public MRequestBase() {
        common = DeviceUtils.getCommonBean();
    }

    public void setCommon(CommonBean common) {
        this.common = common;
    }
}
