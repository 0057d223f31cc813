package com.tormerel.jtlyanalytics.plugin.point;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerel.jtlyanalytics.utils.DebugHelper;

import java.util.HashMap;

/**
 * Values the tracker keeps for the life of the process: SDK version, build and the host's
 * PointDataProxy.
 */
public class SDKInfoCache {

    private static final SDKInfoCache INSTANCE = new SDKInfoCache();
    /** The file and keys the MSA device ids are kept under (StatisticsTools reads MSA_OAID too). */
    private static final String MSA_FILE = "edfadeviceids";
    private static final String[] MSA_KEYS = {"MSA_AAID", "MSA_OAID", "MSA_VAID"};

    public String sdkVersion;
    public String SDK_BUILD_VERSION;
    private PointDataProxy pointDataProxy;

    private SDKInfoCache() {
    }

    public static SDKInfoCache getInstance() {
        return INSTANCE;
    }

    public void setPointDataProxy(PointDataProxy pointDataProxy) {
        this.pointDataProxy = pointDataProxy;
    }

    public PointDataProxy getPointDataProxy() {
        return pointDataProxy;
    }

    /**
     * The stored MSA ids (MSA_AAID, MSA_OAID, MSA_VAID); an id never stored is absent. Throws
     * before the tracker's init has given a context.
     */
    public HashMap<String, String> getMSADeviceId() {
        SharedPreferences sp = DebugHelper.context.getSharedPreferences(MSA_FILE, Context.MODE_PRIVATE);
        HashMap<String, String> ids = new HashMap<>();
        for (String key : MSA_KEYS) {
            String id = sp.getString(key, null);
            if (id != null) {
                ids.put(key, id);
            }
        }
        return ids;
    }
}
