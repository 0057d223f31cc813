/*
 * Holds the order the game hands to payment. PayParams pairs one PreOrderParamBean with the fields
 * it inherits from MRequestBase. PayManager.doPay passes the bean to ApiClient.payInit and reads
 * its role, server, order and goods getters to build the ParamOrderBean it stores in
 * ConstantUtils.payParams. The beans only store values: there are no checks or defaults, so unset
 * int fields stay 0 and unset strings stay null.
 */
package com.torrevan.logic.pay;

import com.torrevan.baselib.data.MRequestBase;

/**
 * Request body {common, preOrderParam} of the pay init: the game's order.
 */
public class PayParams extends MRequestBase {

    /**
     * There is a setter but no getter, so code that holds a PayParams cannot read the order back.
     */
    private PreOrderParamBean preOrderParam;

    public void setPreOrderParam(PreOrderParamBean preOrderParam) {
        this.preOrderParam = preOrderParam;
    }

    /**
     * The game's order: money in yuan, the goods, its own order id and extension, the role and the
     * server; uuid is set when a PC scan code pays it.
     */
    public static class PreOrderParamBean {
        /**
         * An int, so an amount must be whole yuan: 6 can be held, but 6.5 cannot.
         */
        private int money;
        /**
         * goodName, goodDesc and cpExtendParam have setters only; paramOrder in PayManager reads
         * none of them.
         */
        private String goodName;
        private String goodDesc;
        private String goodId;
        private String cpOrderId;
        private String cpExtendParam;
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String roleVip;
        /**
         * The only int among the role values; paramOrder passes it to ParamOrderBean along with
         * the string fields.
         */
        private int rolePower;
        private String serverId;
        private String serverName;
        /**
         * Kept as a String and copied unchanged into the ParamOrderBean.
         */
        private String amountType;
        private String uuid;

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public void setGoodDesc(String goodDesc) {
            this.goodDesc = goodDesc;
        }

        public String getGoodId() {
            return goodId;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public String getCpOrderId() {
            return cpOrderId;
        }

        public void setCpOrderId(String cpOrderId) {
            this.cpOrderId = cpOrderId;
        }

        public void setCpExtendParam(String cpExtendParam) {
            this.cpExtendParam = cpExtendParam;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getRoleVip() {
            return roleVip;
        }

        public void setRoleVip(String roleVip) {
            this.roleVip = roleVip;
        }

        public int getRolePower() {
            return rolePower;
        }

        public void setRolePower(int rolePower) {
            this.rolePower = rolePower;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public String getAmountType() {
            return amountType;
        }

        public void setAmountType(String amountType) {
            this.amountType = amountType;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
