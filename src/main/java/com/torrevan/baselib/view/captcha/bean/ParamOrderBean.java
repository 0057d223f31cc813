/*
 * Holds the details of an order being paid for: the paying user and role, the server, the order id
 * and the goods. The constructor stores every value as given, with no null or format checks. With
 * no setters, the getters always return the constructor's values.
 */
package com.torrevan.baselib.view.captcha.bean;

/** The order being paid, kept for the paid-order data point. */
public class ParamOrderBean {
    /**
     * The user is a number, while the role and server ids are kept as strings.
     */
    private long userId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String cpOrderId;
    /**
     * Apart from the user id, the only numeric field; role level and VIP are strings.
     */
    private int rolePower;
    private String amountType;
    private String roleVip;
    private String goodId;
    private String roleLevel;

    /**
     * Strings are immutable and nothing here reassigns a field, so the holder keeps these values
     * for its whole life.
     */
    public ParamOrderBean(long userId, String roleId, String roleName, String serverId, String serverName,
                          String cpOrderId, int rolePower, String amountType, String roleVip, String goodId,
                          String roleLevel) {
        this.userId = userId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.cpOrderId = cpOrderId;
        this.rolePower = rolePower;
        this.amountType = amountType;
        this.roleVip = roleVip;
        this.goodId = goodId;
        this.roleLevel = roleLevel;
    }

    public long getUserId() {
        return userId;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getRolePower() {
        return rolePower;
    }

    public String getAmountType() {
        return amountType;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
