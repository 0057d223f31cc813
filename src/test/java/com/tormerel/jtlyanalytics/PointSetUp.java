/*
 * Resets the tracker to a just-started state for a Robolectric test. init empties Point's
 * analytics list and PointReq's context, sets type_sdk to GP and calls Point.init with a proxy of
 * fixed device and user values. The web UA, network and model values come from GUtils. Tests call
 * it from @Before.
 */
package com.tormerel.jtlyanalytics;

import android.app.Application;
import android.content.Context;

import com.tormerel.jtlyanalytics.plugin.point.PointDataProxy;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointReq;
import com.torrevan.plugin.point.utils.GUtils;

import java.util.Collections;

/** Sets the tracker up in a test as EdfApplication does at start, as in a fresh process. */
public final class PointSetUp {

    private PointSetUp() {
    }

    public static void init(Application app) {
        Point.analyticsList.clear();
        PointReq.mContext = null;
        Point.setParams(Collections.singletonMap("type_sdk", "GP"));
        Point.init(app, "1.4.8", "2022-04-08_12-18", new PointDataProxy() {
            public String getCurrentImei(Context c) { return "860000000000001"; }
            public String getIMSI(Context c) { return "460000000000001"; }
            public String getFirstUUID(Context c) { return null; }
            public String getWebViewUA(Context c) { return GUtils.getWebViewUA(c); }
            public String getNetworkTypeName(Context c) { return GUtils.getNetworkTypeName(c); }
            public String getPhoneMod(Context c) { return GUtils.getPhoneMod(c); }
            // PointTest's header checks expect this userId, 42, and the IMEI above.
            public int getUserId(Context c) { return 42; }
            public String getUserAccount(Context c) { return "player42"; }
        });
    }
}
