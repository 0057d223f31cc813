/*
 * A crash record that stamps its creation time and serialises to a flat JSON object. It is sent
 * with data type "1" under the key "crashLog", and it cannot be read back.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A crash report: the action it happened in, the stack trace and an optional third-party note.
 */
public class CrashLogInfoData implements JsonParseInterface {

    public final static String _CrashLogInfoData_Jason_Name = "crashLog";

    private final String action;
    private final String stackTrace;
    private final String third;
    private final long operateTime;

    public CrashLogInfoData(String action, String stackTrace, String third) {
        this.action = action;
        this.stackTrace = stackTrace;
        this.third = third;
        // operateTime is set at construction, not at sending, so a report built now and sent later
        // still carries this moment.
        this.operateTime = System.currentTimeMillis();
    }

    /**
     * Null strings are left out. Returns null only on JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("stackTrace", stackTrace);
            json.put("third", third);
            // The timestamp is a primitive, so it is written even when all three strings are null.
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
        // DasicData reports "0"; this record reports "1".
        return "1";
    }

    @Override
    public String getShortName() {
        return _CrashLogInfoData_Jason_Name;
    }
}
