/*
 * Collects the device identifiers available at construction time and serializes them as the
 * "androidDeviceId" record. The MSA ids come from the map cached in SDKInfoCache, and the IMEI and
 * first UUID come from the cached PointDataProxy. The Android ID comes from Settings.Secure.
 * buildJson writes only the ids that are non-empty.
 */
package com.tormerel.jtlyanalytics.plugin.point.entity;

import android.content.Context;
import android.provider.Settings;

import com.tormerel.jtlyanalytics.plugin.point.SDKInfoCache;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDeviceId implements JsonParseInterface{
	
	private final String _AndroidDeviceID_Jason_Name = "androidDeviceId";
	
	private String aaid = null;
	private String imei = null;
	private String oaid = null;
	private String uuid = null;
	private String vaid = null;
	private String androidid = null;

	public AndroidDeviceId(Context context){
		
		// An exception while reading the MSA map is swallowed so the remaining ids are still
		// collected. A null map leaves aaid, oaid and vaid null.
		try {
			HashMap<String, String> msaDeviceIdMap = SDKInfoCache.getInstance().getMSADeviceId();
			if(msaDeviceIdMap != null){
				aaid = msaDeviceIdMap.get("MSA_AAID");
				oaid = msaDeviceIdMap.get("MSA_OAID");
				vaid = msaDeviceIdMap.get("MSA_VAID");
			}
		} catch (Exception e) {
		}
		
		// Reads the proxy that CmgeAnalytics.init puts into SDKInfoCache, so construction depends
		// on that init having run.
		imei = SDKInfoCache.getInstance().getPointDataProxy().getCurrentImei(context);
		uuid = SDKInfoCache.getInstance().getPointDataProxy().getFirstUUID(context);
		androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	
	
	@Override
	public JSONObject buildJson() {
		
		try {
			JSONObject js = new JSONObject();
			
			// Null or empty ids are left out rather than sent blank, so the result is {} when no
			// id was found.
			if(aaid != null && aaid.length() > 0){
				js.put("aaid", aaid);
			}
			if(imei != null && imei.length() > 0){
				js.put("imei", imei);
			}
			if(oaid != null && oaid.length() > 0){
				js.put("oaid", oaid);
			}
			if(uuid != null && uuid.length() > 0){
				js.put("uuid", uuid);
			}
			if(vaid != null && vaid.length() > 0){
				js.put("vaid", vaid);
			}
			if(androidid != null && androidid.length() > 0){
				js.put("androidId", androidid);
			}
			return js;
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
		return "AndroidDeviceId [aaid=" + aaid + ", oaid=" + oaid + ", vaid=" + vaid + ", imei=" + imei + "uuid=" +uuid +"]";
	}
	
	@Override
	public String getDataType() {	
		return "1";
	}

	@Override
	public String getShortName() {
		return _AndroidDeviceID_Jason_Name;
	}
}
