package com.tormerel.jtlyanalytics.plugin.point.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role data the game submits (SdkApiManager.submitExtraData): the game fills it with
 * parseJson from its own JSON (keys as buildJson writes them, plus "ext", a JSON string with
 * "vipLevel"). Actions: EV-CreateRole, EV-RoleLevelUp, EV-onPassKeyGameCard, EV-VipLevelUp,
 * EV-FinishGuide.
 */
public class UserExtraData implements JsonParseInterface {

    public final static String _UserExtraData_Jason_Name = "roleData";

    private String action;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String channelUserId;
    private String ext;
    private long operateTime = System.currentTimeMillis();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAction() {
        return action;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getExt() {
        return ext;
    }

    /**
     * vipLevel comes from ext and is left out when ext holds none or is not JSON. Returns null only on
     * JSONException.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("userId", userId);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            json.put("channelUserId", channelUserId);
            json.put("operateTime", operateTime);
            json.put("vipLevel", vipLevel());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object vipLevel() {
        try {
            return ext == null || ext.isEmpty() ? null : new JSONObject(ext).opt("vipLevel");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Missing keys leave the fields null; a missing operateTime keeps the creation time.
     */
    @Override
    public void parseJson(JSONObject json) {
        action = json.optString("action", null);
        userId = json.optString("userId", null);
        roleId = json.optString("roleId", null);
        roleName = json.optString("roleName", null);
        roleLevel = json.optString("roleLevel", null);
        serverId = json.optString("serverId", null);
        serverName = json.optString("serverName", null);
        channelUserId = json.optString("channelUserId", null);
        ext = json.optString("ext", null);
        operateTime = json.optLong("operateTime", operateTime);
    }

    @Override
    public String getDataType() {
        return "1";
    }

    @Override
    public String getShortName() {
        return _UserExtraData_Jason_Name;
    }
}
