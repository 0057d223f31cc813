/*
 * Builds analytics and device-id request JSON and sends it through PointGetDataImpl, or queues it
 * through PointDBHelper. request either uploads an event at once or stores it. doCache and
 * doCaches resend stored JSON and delete the stored rows only when the server answers with code
 * 200. requestDeviceId posts device identifiers and pulls the id out of the reply.
 */
package com.tormerel.jtlyanalytics.plugin.point.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormerel.jtlyanalytics.plugin.Config;
import com.tormerel.jtlyanalytics.plugin.point.SDKInfoCache;
import com.tormerel.jtlyanalytics.plugin.point.entity.DasicData;
import com.tormerel.jtlyanalytics.plugin.point.entity.JsonParseInterface;
import com.tormerel.jtlyanalytics.utils.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointReq {
	public static Context mContext;
	private DasicData dasicData;
	private static PointReq instance;

	private PointReq(Context con) {
		super();
		this.mContext = con.getApplicationContext();
		dasicData = new DasicData(con);
	}

	/**
	 * A new instance is built when none exists or when the static mContext has been cleared.
	 * mContext always holds the application context, not the caller's.
	 */
	public synchronized static PointReq getInstance(Context con) {
		if (null == instance || mContext == null) {
			instance = new PointReq(con);
		}
		return instance;
	}

	/**
	 * With forceUpload false, nothing goes over the network and the JSON is only stored. With
	 * true, it is posted, and a failure is stored by doRequest. Any exception is printed and
	 * dropped.
	 */
	public void request(JsonParseInterface entity, boolean forceUpload) {

		try {
			Logger.d( "doThirdPartyEvent2 = " + entity);
			String jsonString = createRequestJson(entity);
			Logger.d( "doThirdPartyEvent3");
			if (forceUpload) {
				Logger.d( "埋点上传上报数据 Request_Jason：" + jsonString);
				String resultString = PointGetDataImpl.getInstance(mContext).doRequest(Config.getPointPath(), jsonString);
				Logger.d( "埋点响应数据 Result_Jason：" + resultString);
			} else {
				PointDBHelper.getDatabaseInstance(mContext)
						.insertData(jsonString);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Result shape: {<basic short name>: basic json, "dataList": [{"dataType": type, <entity short
	 * name>: entity json}]}. The list holds one item, and a fresh DasicData is built on each call.
	 */
	private String createRequestJson(JsonParseInterface entity)
			throws JSONException {
		JSONObject finalJson = new JSONObject();
		DasicData data = new DasicData(mContext);
		finalJson.put(data.getShortName(), data.buildJson());

		JSONArray dataArray = new JSONArray();

		JSONObject itemJson = new JSONObject();

		itemJson.put("dataType", entity.getDataType());
		itemJson.put(entity.getShortName(), entity.buildJson());

		dataArray.put(itemJson);
		finalJson.put("dataList", dataArray);

		return finalJson.toString();
	}

	/**
	 * result is the stored JSON text for row id. It is sent as history so a failure does not store
	 * it again. The row is deleted only on code 200, so it stays queued for a later pass
	 * otherwise.
	 */
	public void doCache(String id, String result) {
		try {
			JSONObject finalJson = new JSONObject(result);

			Logger.d( "埋点上传上报数据 Request_Jason：" + finalJson.toString());
			String resultString = PointGetDataImpl.getInstance(mContext).doRequest(Config.getPointPath(), finalJson.toString(), true);
			Logger.d( "埋点响应数据 Result_Jason：" + resultString);
			boolean status = PointGetDataImpl.getResultState(resultString);
			if(status)
			{
				PointDBHelper.getDatabaseInstance(mContext).deleteDataById(id);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as doCache, but result is a single combined payload for several rows, and all ids are
	 * deleted together only on success.
	 */
	public void doCaches(List<String> ids, String result) {
		try {
			JSONObject finalJson = new JSONObject(result);

			Logger.d( "埋点上传上报数据 Request_Jason：" + finalJson.toString());
			String resultString = PointGetDataImpl.getInstance(mContext).doRequest(Config.getPointPath(), finalJson.toString(), true);
			Logger.d( "埋点响应数据 Result_Jason：" + resultString);
			boolean status = PointGetDataImpl.getResultState(resultString);
			if(status)
			{
				PointDBHelper.getDatabaseInstance(mContext).deleteData(ids);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public String requestDeviceId() {
		try {
			String jsonReq = createRequestJsonForDeviceId();
			// Sent as history: a failed device-id request is asked again, not cached as a behaviour event.
			String response = PointGetDataImpl.getInstance(mContext).doRequest(Config.getDeviceIDPath(), jsonReq, true);
			if (!TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				int code = json.optInt("code");
				// data is read as a string and parsed again, so the id comes from a reply like
				// {"code":200,"data":{"sbxx":"..."}}. Only JSONException is caught here, and any
				// other exception reaches the caller.
				if (200 == code) {
					String data = json.optString("data");
					JSONObject jsonData = new JSONObject(data);
					return jsonData.optString("sbxx");
				}
				return null;
			}
			return null;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Any identifier that comes back null is left out, because JSONObject.put with a null value
	 * removes the key.
	 */
	private String createRequestJsonForDeviceId() throws JSONException {
		JSONObject finalJson = new JSONObject();
		String imsi = SDKInfoCache.getInstance().getPointDataProxy().getIMSI(mContext);
		String imei = SDKInfoCache.getInstance().getPointDataProxy().getCurrentImei(mContext);
		String oaid = getOaid();
		String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		finalJson.put("deviceType", 1);
		finalJson.put("imsi", imsi);
		finalJson.put("imei", imei);
		finalJson.put("oaid", oaid);
		finalJson.put("androidId", android_id);
		return finalJson.toString();
	}

	/**
	 * Reads the "MSA_OAID" entry from the cached map. Returns null when the map is missing or any
	 * exception is thrown.
	 */
	private String getOaid(){
		try {
			HashMap<String, String> result = SDKInfoCache.getInstance().getMSADeviceId();
			if (result == null) {
				return null;
			}
			return result.get("MSA_OAID");
		}catch (Exception e){

		}
		return null;
	}
}
