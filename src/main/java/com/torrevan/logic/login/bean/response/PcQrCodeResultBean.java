package com.torrevan.logic.login.bean.response;

/**
 * The PC page's QR code, as CaptureActivity reads it: the JSON inside the Base64 of the SE
 * ciphertext. An empty money field is a scan-login code; a money value is a scan-pay order of the
 * user productUserId, whose other fields go into the pay order.
 */
public class PcQrCodeResultBean {

    private String uuid;
    private String packageName;
    private String money;
    private String productUserId;
    private String roleVip;
    private String goodsName;
    private String gameOrderId;
    private String rolePower;
    private String callbackText;
    private String goodsDesc;
    private String amountType;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getUuid() {
        return uuid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMoney() {
        return money;
    }

    public String getProductUserId() {
        return productUserId;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getRolePower() {
        return rolePower;
    }

    public String getCallbackText() {
        return callbackText;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getAmountType() {
        return amountType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
