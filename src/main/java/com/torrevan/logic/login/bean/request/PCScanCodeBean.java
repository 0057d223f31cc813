/*
 * Request payload for scan-code login from a PC, adding a string login status and a uuid to the
 * fields inherited from MRequestBase.
 */
package com.torrevan.logic.login.bean.request;

import com.torrevan.baselib.data.MRequestBase;

public class PCScanCodeBean extends MRequestBase {

    private String pcScanCodeLoginStatus;
    private String uuid;

    public String getPcScanCodeLoginStatus() {
        return pcScanCodeLoginStatus;
    }

    public void setPcScanCodeLoginStatus(String pcScanCodeLoginStatus) {
        this.pcScanCodeLoginStatus = pcScanCodeLoginStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
