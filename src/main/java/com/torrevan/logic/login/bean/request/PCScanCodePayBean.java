package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request carrying the PC scan-code pay status, the QR code's uuid and, once the order exists, its
 * order id on top of MRequestBase.
 */
public class PCScanCodePayBean extends MRequestBase {

    private String pcScanCodePayParamStatus;
    private String uuid;
    private String orderId;

    public void setPcScanCodePayParamStatus(String pcScanCodePayParamStatus) {
        this.pcScanCodePayParamStatus = pcScanCodePayParamStatus;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
