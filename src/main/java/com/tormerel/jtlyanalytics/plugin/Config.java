/*
 * Holds process-wide static settings for the tracking SDK: fixed platform labels, the server-type
 * codes, the log tag, and the host and paths that request URLs are built from. setSdkServerType
 * rewrites the mutable host fields. Each getter joins the current HOST at call time, so the server
 * type must be set before the URLs that should reflect it are built.
 */
package com.tormerel.jtlyanalytics.plugin;

import android.os.Build;

public class Config {

	public final static String PLATFORM = "ANDROID";

	/**
	 * Built once when the class loads; for example, Android release "13" gives "android13".
	 */
	public final static String OS = "android" + Build.VERSION.RELEASE;

	public final static String SDKPACKAGETYPE = "STANDARD";

    public static final String TYPE_CMGE = "GP";

	public static final String TYPE_DEBUG = "DEBUG";
	// U8, 渠道类型
	public static final String TYPE_U8 = "U8";

	public static final String TYPE_OVERSEA = "OS";


	//------------------------------------------------------

	public static final String TYPE_LIANYUN = "JS";

	public static final String TYPE_TOUFAN_MEETTIIME = "MT";

	public static final String TYPE_TOUFAN_XINRONG = "XR";

	//-------------------------------------------------------
	public static String SDKSERVERTYPE = TYPE_CMGE;
	public final static String SDKUITYPE = "MAINLAND";

	public static String LOGTAG = "tracker_sdk";
	/**
	 * 打点服务器地址
	 */
	public static String HOST = "https://sdklog.tracker.example";
	/**
	 * 打点服务器B（备用）地址
	 */
	public static String HOST_B = "https://sdklog.tracker.example";
	/**
	 * 打点路径
	 */
	public static String POINT_PATH = "/track/sdk/client/behavior";
	/**
	 * 在线时长打点
	 */
	public static String TIME_REPORT_PATH = "/track/sdk/client/online?";

	/**
	 * 设备信息
	 */
	public static String DEVICEID_PATH = "/track/sdk/client/sbxx";


	/**
	 * Any code other than OS and DEBUG is only stored, and the hosts stay as they are. DEBUG also
	 * changes the log tag and stores "GP" instead of "DEBUG". A null serverType throws at the
	 * first equals.
	 */
	public static void setSdkServerType(String serverType){
		SDKSERVERTYPE = serverType;
		if(serverType.equals(TYPE_OVERSEA)){
			HOST = "https://hwtrack.tracker.example";
			HOST_B = "https://hwtrack.tracker.example";
		}
		if(serverType.equals(TYPE_DEBUG)){
			HOST = "https://logtest.tracker.example";
			HOST_B = "https://logtest.tracker.example";
			SDKSERVERTYPE = "GP";
			LOGTAG = "vendor_sdk";
		}
	}

	/**
	 * All three getters build on HOST; none of them reads HOST_B.
	 */
	public static String getPointPath(){
		return HOST + POINT_PATH;
	}

	public static String getTimeReportPath(){
		return HOST + TIME_REPORT_PATH;
	}

	public static String getDeviceIDPath(){
		return HOST + DEVICEID_PATH;
	}

}
