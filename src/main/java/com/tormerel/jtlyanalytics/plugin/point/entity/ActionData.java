/*
 * Event record for account, role and payment actions, serialized to JSON as the "data" item of a
 * tracking request. Each constructor fills a different subset of fields for one kind of event and
 * stamps operateTime with the current wall-clock milliseconds. Fields a constructor doesn't set
 * keep their defaults: userId and roleId "0", age -1, amountType "CNY". buildJson writes the core
 * fields unconditionally and adds the optional ones only when they hold a value.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionData implements JsonParseInterface {

	/**
	 * Returned by getShortName; ClickData uses the same name.
	 */
	public final static String _ActionData_Jason_Name = "data";
	private String action;
	private String userId = "0";
	private String roleId = "0";
	private String roleName = "";
	private String serverId = "";
	private String serverName = "";
	/**
	 * Stays -1 unless the (action, userId, age, isRealName) constructor is used.
	 */
	private int age = -1;
	private boolean isRealName = false;

	/**
	 * No constructor assigns this, so every record serializes sex as 0.
	 */
	private int sex;

	/**
	 * buildJson treats 0 as unset and leaves positionId out of the JSON.
	 */
	private int positionId = 0;
	private String orderId;
	private double orderMoney;
	private String channelUserId ;
	private long operateTime;
	private String gameOrderId;
	private int rolePower;
	/**
	 * This default survives only in constructors that don't take amountType. A null or empty value
	 * passed in drops the amountType key from the JSON.
	 */
	private String amountType = "CNY";
	private String roleVip;
	private String buyProductId = "0";
	private String roleLevel;
	private int state;
	
	public static final String action_Activation = "EV-Activation";
	public static final String action_Login = "EV-Login";
	public static final String action_Register = "EV-Register";
	public static final String action_Charge = "EV-Zf";
//	action EV-PreZf  在打开第三方支付接口时的应答打点

	public static final String CLICK_LOGIN_DO_PAY_ORDER = "EV-PreZf";

	/**
	 * channelUserId is copied from userId here; only the six-argument constructor takes its own
	 * channelUserId, and the constructors without it leave the field null.
	 */
	public ActionData(String action,String userId,String roleId,String roleName,String serverId,String serverName,String orderId,double orderMoney,String gameOrderId,int rolePower,String amountType,String roleVip,String buyProductId,String roleLevel){
		this.action = action;
		this.userId = userId;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;

		this.orderId = orderId;
		this.orderMoney = orderMoney;
		this.channelUserId = userId;
		this.gameOrderId = gameOrderId;
		this.rolePower = rolePower;
		this.amountType = amountType;
		this.roleLevel = roleLevel;
		this.roleVip = roleVip;
		this.buyProductId = buyProductId;

		this.operateTime = System.currentTimeMillis();
	}

	public ActionData(String action,String userId, int age,boolean isRealName){
		this.action = action;
		this.userId = userId;
		this.age = age;
		this.isRealName = isRealName;
		this.operateTime = System.currentTimeMillis();
	}

	public ActionData(String action,String userId,String roleId,String roleName,String serverId,String serverName,String orderId,double orderMoney){
		this.action = action;
		this.userId = userId;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;


		this.orderId = orderId;
		this.orderMoney = orderMoney;
		this.channelUserId = userId;

		this.operateTime = System.currentTimeMillis();
	}

	public ActionData(String action,String userId,String roleId,String orderId,double orderMoney){
		this.action = action;
		this.userId = userId;
		this.roleId = roleId;
		this.orderId = orderId;
		this.orderMoney = orderMoney;
		this.operateTime = System.currentTimeMillis();
	}

	public ActionData(String action,String userId,String roleId,String orderId,double orderMoney,String channelUserId){
		this.action = action;
		this.userId = userId;
		this.roleId = roleId;
		this.orderId = orderId;
		this.orderMoney = orderMoney;
		this.channelUserId = channelUserId;
		this.operateTime = System.currentTimeMillis();
	}

	/**
	 * The only constructor that sets state; records built any other way serialize state as 0.
	 */
	public ActionData(String action,String userId,String roleId,String roleName,String serverId,String serverName,String orderId,double orderMoney,String gameOrderId,String buyProductId,int state){
		this.action = action;
		this.userId = userId;
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;


		this.orderId = orderId;
		this.orderMoney = orderMoney;
		this.channelUserId = userId;
		this.gameOrderId = gameOrderId;
		this.rolePower = rolePower;
		this.amountType = amountType;
		this.roleLevel = roleLevel;
		this.roleVip = roleVip;
		this.buyProductId = buyProductId;
		this.state = state;

		this.operateTime = System.currentTimeMillis();
	}

	public ActionData(String action,int positionId){
		this.action = action;
		this.positionId = positionId;
		this.operateTime = System.currentTimeMillis();
	}
	
	public ActionData(String action){
		this.action = action;
		this.operateTime = System.currentTimeMillis();
	}
	
	public ActionData(String action,String userId){
		this.action = action;
		this.userId = userId;
		this.operateTime = System.currentTimeMillis();
	}

	@Override
	public JSONObject buildJson() 
	{
		// On Android, JSONObject.put with a null value leaves the key out, so a null roleName or
		// orderId gives no roleName or zfId key.
		try {
			JSONObject json = new JSONObject();
			json.put("action", action);
			json.put("userId", userId);
			json.put("age", age);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("serverId", serverId);
			json.put("serverName", serverName);
			json.put("isRealName", isRealName);
			json.put("sex", sex);

			// Order fields go out under the short keys zfId and zfMn, which
			// GoogleAnalytics.payPoint reads back.
			json.put("zfId", orderId);
			json.put("zfMn", orderMoney);
			json.put("channelUserId", channelUserId);
			json.put("operateTime", operateTime);

			// Optional keys: numeric ones are skipped when they are 0, and strings when they are
			// null or empty. For example, rolePower 0 produces no power key, and roleVip "3"
			// produces vip "3".
			if(positionId !=0)
				json.put("positionId", positionId);

			if(!TextUtils.isEmpty(gameOrderId)){
				json.put("gameZfId", gameOrderId);
			}
			if(rolePower != 0){
				json.put("power", rolePower);
			}
			if(!TextUtils.isEmpty(amountType)){
				json.put("amountType",amountType);
			}
			if(!TextUtils.isEmpty(roleLevel)){
				json.put("roleLevel",roleLevel);
			}
			if(!TextUtils.isEmpty(roleVip)){
				json.put("vip",roleVip);
			}

			if(!TextUtils.isEmpty(buyProductId)){
				json.put("buyProductId",buyProductId);
			}

			// Written even when it is 0.
			json.put("state",state);

			return json;
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers receive null instead of a partial object.
		return null;
	}
	
	/**
	 * A digits-only id is written as given. Any other id is sent as 0, with the real value nested
	 * under ext: "abc" becomes {userId:0, ext:{userId:"abc"}}.
	 */
	private void handleuserId(JSONObject json,String userId) throws JSONException {

		boolean isDigit = TextUtils.isDigitsOnly(userId);
		if(isDigit)
		{
			json.put("userId", userId);
		}else
		{
			json.put("userId", 0);
			JSONObject extJson = new JSONObject();
			extJson.put("userId", userId);
			json.put("ext", extJson);
		}
	}
	
	@Override
	public void parseJson(JSONObject json) 
	{	
		
	}

	@Override
	public String toString() {
		return "data [action=" + action + ", userId=" + userId + ", age=" + age + ", isRealName=" + isRealName+""+"sex="+sex +""
				+ "" +
				"orderId="+orderId +"orderMoney="+orderMoney
								
				+ "]";
	}
	
	@Override
	public String getDataType() {	
		return "1";
	}

	@Override
	public String getShortName() {
		return _ActionData_Jason_Name;
	} 

}
