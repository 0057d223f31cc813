package com.tormerel.jtlyanalytics.addiction.tool;

import android.app.Activity;
import android.text.TextUtils;

import com.tormerel.jtlyanalytics.addiction.StatisticsUtil;
import com.tormerel.jtlyanalytics.addiction.entity.DurationTime;
import com.tormerel.jtlyanalytics.plugin.Config;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointGetDataImpl;
import com.tormerel.jtlyanalytics.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online-time report to the tracker (Config.getTimeReportPath()).
 */
public class LYReport {

    /**
     * Reports intervalTs seconds of play (-1: a whole countdown interval) and returns the play time
     * the tracker answers, or null when the report fails. Blocks: call it off the main thread.
     */
    public static DurationTime reportTime(Activity activity, String uid, String packageName, String sdkVersion, int intervalTs) {
        if (intervalTs == -1) {
            intervalTs = StatisticsUtil.getInstance().getCountdownTime();
        }
        try {
            JSONObject request = new JSONObject();
            request.put("userId", uid);
            request.put("packageName", packageName);
            request.put("sdkVersion", sdkVersion);
            request.put("intervalTs", intervalTs);
            // Sent as history so that a failed report is not cached for the behaviour endpoint.
            String response = PointGetDataImpl.getInstance(activity).doRequest(Config.getTimeReportPath(), request.toString(), true);
            Logger.d("online report " + request + " -> " + response);
            if (TextUtils.isEmpty(response) || !PointGetDataImpl.getResultState(response)) {
                return null;
            }
            JSONObject data = new JSONObject(response).getJSONObject("data");
            return new DurationTime(data.optLong("curDayDuration"), data.optLong("totalDuration"), data.optLong("currentTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
