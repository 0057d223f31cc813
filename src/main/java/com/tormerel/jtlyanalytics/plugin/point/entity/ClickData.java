/*
 * Minimal event record for a UI click: an action code, a user id and the creation time, serialized
 * as the "data" item. The constants are the action codes for login, real-name, agreement and
 * payment clicks. CmgeAnalytics.doCLICK sends instances through the tracking pipeline.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickData implements JsonParseInterface {

    public final static String _ClickData_Jason_Name = "data";
    private String action;
    /**
     * The only constructor overwrites this, so the "0" default never reaches buildJson.
     */
    private String userId = "0";
    private long operateTime;

    public static final String CLICK_LOGIN_SERVIER = "EV-ClickGMSV01";
    public static final String CLICK_LOGIN_MOBILE = "EV-ClickLGCD03";
    public static final String CLICK_LOGIN_ONKEY = "EV-ClickLGRL02";

    public static final String CLICK_LOGIN_NORMAL = "EV-ClickLGLG02";


    //支付点击进行实名
    public static final String CLICK_LOGIN_TOREAL = "EV-ClickRNTP01";
    //点击暂不实名
    public static final String CLICK_CONTINUE_GOTOGAME = "EV-ClickRNTP03";
    //点击实名登出
    public static final String CLICK_LOGIN_H5REAL_COLOSE = "EV-ClickRNWB01";
    //点击去进行实名登录进入游戏
    public static final String CLICK_LOGIN_GOTOGAME = "EV-ClickRNTP02";

    public static final String CLICK_LOGIN_AGREE_PRO = "EV-ClickUPAL02";


    public static final String CLICK_LOGIN_REFUSE_PRO = "EV-ClickUPAL01";

    public static final String CLICK_LOGIN_DO_PAY = "EV-ClickPBPY01";


    /**
     * operateTime records when the click object is built, not when it is sent.
     */
    public ClickData(String action, String userId) {
        this.action = action;
        this.userId = userId;
        this.operateTime = System.currentTimeMillis();
    }


    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            // A null userId is written as an explicit JSON null, so the userId key is always
            // present in the output.
            if (userId == null) {
                json.put("userId", JSONObject.NULL);
            } else {
                json.put("userId", userId);
            }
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
    public String toString() {
        return "data [action=" + action + ", userId=" + userId + "]";
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String getShortName() {
        return _ClickData_Jason_Name;
    }
}
