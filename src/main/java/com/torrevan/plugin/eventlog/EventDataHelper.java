package com.torrevan.plugin.eventlog;

import android.content.Context;

import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;

/**
 * Builds the record of a reporter's event that is mirrored to the own tracker
 * (Point.doThirdPartyEvent), with the reporter's app id, name, channel and secret.
 */
public class EventDataHelper {

    private String appId;
    private final String appName;
    private String channel;
    private final String secretKey;

    /**
     * Any of the values may be null when the reporter has none.
     */
    public EventDataHelper(Context context, String appId, String appName, String channel, String secretKey) {
        this.appId = appId;
        this.appName = appName;
        this.channel = channel;
        this.secretKey = secretKey;
    }

    public ThirdPartyEventData createThirdPartyEventData(String thirdType, String eventType) {
        return createThirdPartyEventData(thirdType, eventType, null, 0);
    }

    /**
     * @param amount the purchase in fen
     */
    public ThirdPartyEventData createThirdPartyEventData(String thirdType, String eventType, String orderId, int amount) {
        return new ThirdPartyEventData(thirdType, eventType, appId, appName, channel, secretKey, orderId, amount);
    }

    public void updateAppId(String appId) {
        this.appId = appId;
    }

    public void updateChannel(String channel) {
        this.channel = channel;
    }
}
