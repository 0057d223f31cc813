package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How long a screen was shown: Point.doTimeStatisc keeps the start, doTimeStatiscEnd sets the end
 * and the value (end - start) and sends it.
 */
public class TimeStatisticData implements JsonParseInterface {

    public final static String _TimeStatisticData_Jason_Name = "timeStatistic";

    private final String timeStatisticName;
    /** What the caller ties the measure to: the user id or the time of the last request. */
    private final long relatedValue;
    private final long startTime;
    private long endTime;
    private long timeValue;

    public TimeStatisticData(String timeStatisticName, long relatedValue, long startTime) {
        this.timeStatisticName = timeStatisticName;
        this.relatedValue = relatedValue;
        this.startTime = startTime;
    }

    public String getTimeStatisticName() {
        return timeStatisticName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTimeValue(long timeValue) {
        this.timeValue = timeValue;
    }

    /**
     * Returns null only on JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("timeStatisticName", timeStatisticName);
            json.put("relatedValue", relatedValue);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("timeValue", timeValue);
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
        return _TimeStatisticData_Jason_Name;
    }
}
