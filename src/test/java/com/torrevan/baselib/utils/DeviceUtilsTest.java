/*
 * Checks that DeviceUtils, once initialised with the application, keeps a single non-empty uuid
 * across calls. It also checks that a newly built MRequestBase, serialised with the bundled Gson,
 * carries that uuid as deviceId in its common block, along with the package name, platform,
 * channel sort id and sdk version.
 */
package com.torrevan.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.torrevan.baselib.data.MRequestBase;
import com.torrevan.baselib.io.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void requestBodiesCarryTheDeviceIdThatIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init runs first, and getDeviceMsg is then asked twice with a map holding only an oaId;
        // the second answer must repeat the first uuid.
        DeviceUtils.init(app);
        Map<String, String> ids = new HashMap<>();
        ids.put("oaId", "oa-1");
        String uuid = DeviceUtils.getDeviceMsg(app, ids).get("uuid");
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, DeviceUtils.getDeviceMsg(app, ids).get("uuid"));

        // A freshly constructed MRequestBase already holds the common block, which is read back
        // through its JSON form.
        JSONObject common = new JSONObject(new Gson().toJson(new MRequestBase())).getJSONObject("common");
        assertEquals(uuid, common.getString("deviceId"));
        assertEquals(app.getPackageName(), common.getString("packageName"));
        assertEquals("ANDROID", common.getString("platform"));
        assertEquals("1", common.getString("channelSortId"));
        assertEquals("1.4.8", common.getJSONObject("client").getString("sdkVersion"));
    }
}
