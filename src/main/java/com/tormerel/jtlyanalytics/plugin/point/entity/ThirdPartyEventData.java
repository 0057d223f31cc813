/*
 * A snapshot of one attribution event, stamped when it is built and written as a flat JSON record
 * with data type "1" under "thirdPartyEvent". thirdType names the network with a THIRD_TYPE_
 * value, and eventType names the kind of event with an EVENT_TYPE_ value. Both are plain strings
 * that the constructor passes on unchecked. The payment fields are sent under the short keys zfId
 * and zfMn.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad-attribution event (ByteDance, Kuaishou, Gism, GDT, Baidu) mirrored to the own tracker. It
 * carries the reporter's app id, name, channel and secret, so the tracker can pass the conversion
 * on server to server. orderId and amount (fen) are set for purchases only.
 */
public class ThirdPartyEventData implements JsonParseInterface {

    public final static String _ThirdPartyEventData_Jason_Name = "thirdPartyEvent";

    /**
     * These values are sent as they are in "thirdType"; the constructor does not check that a
     * caller uses one of them.
     */
    public static final String THIRD_TYPE_BAIDUOCPC = "BAIDUOCPC";
    public static final String THIRD_TYPE_GDT = "GDT";
    public static final String THIRD_TYPE_GISM = "GISM";
    public static final String THIRD_TYPE_TT = "TT";
    public static final String THIRD_TYPE_TURBO = "TURBO";

    public static final String EVENT_TYPE_START = "START";
    public static final String EVENT_TYPE_LOGIN = "LOGIN";
    /**
     * What is sent is the value "REGISTER", not the constant's name.
     */
    public static final String EVENT_TYPE_REGIEST = "REGISTER";
    public static final String EVENT_TYPE_PURCHASE = "PURCHASE";
    public static final String EVENT_TYPE_LEVEL_UP = "LEVEL_UP";
    public static final String EVENT_TYPE_CREATE_ROLE = "CREATE_ROLE";
    public static final String EVENT_TYPE_PAGE_PAUSE = "PAGE_PAUSE";
    public static final String EVENT_TYPE_PAGE_RESUME = "PAGE_RESUME";

    private final String thirdType;
    private final String eventType;
    private final String appId;
    private final String appName;
    private final String channel;
    private final String secretKey;
    private final String orderId;
    /**
     * amount is an int, so every event writes zfMn, including non-purchase ones, where the caller
     * passes 0.
     */
    private final int amount;
    private final long operateTime;

    public ThirdPartyEventData(String thirdType, String eventType, String appId, String appName, String channel,
                               String secretKey, String orderId, int amount) {
        this.thirdType = thirdType;
        this.eventType = eventType;
        this.appId = appId;
        this.appName = appName;
        this.channel = channel;
        this.secretKey = secretKey;
        this.orderId = orderId;
        this.amount = amount;
        // The timestamp is the construction time, not the time the record is sent.
        this.operateTime = System.currentTimeMillis();
    }

    /**
     * Null strings are left out. Returns null only on JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("thirdType", thirdType);
            json.put("eventType", eventType);
            json.put("appId", appId);
            json.put("appName", appName);
            json.put("channel", channel);
            json.put("secretKey", secretKey);
            // A null orderId is dropped, but zfMn is always written; for a purchase of 6.00 yuan
            // the caller passes 600, and 600 is sent.
            json.put("zfId", orderId);
            json.put("zfMn", amount);
            json.put("operateTime", operateTime);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String getShortName() {
        return _ThirdPartyEventData_Jason_Name;
    }

    @Override
    public String toString() {
        // Prints only the two type fields and leaves out appId, secretKey, orderId and amount.
        return "thirdPartyEvent [thirdType=" + thirdType + ", eventType=" + eventType + "]";
    }
}
