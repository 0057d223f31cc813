package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;

/**
 * Device and account values the host app hands to the tracker (EdfApplication implements it).
 */
public interface PointDataProxy {

    String getCurrentImei(Context context);

    String getIMSI(Context context);

    String getFirstUUID(Context context);

    String getWebViewUA(Context context);

    String getNetworkTypeName(Context context);

    String getPhoneMod(Context context);

    int getUserId(Context context);

    String getUserAccount(Context context);
}
