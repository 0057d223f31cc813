/*
 * Robolectric tests that drive Point's public calls against the stub server and check what the
 * tracker and Firebase receive. setUp clears the Tracker call log, deletes any failed events
 * cached in PointDBHelper, clears Firebase's event list and re-runs PointSetUp.init, so each test
 * sees only its own traffic. Events are sent off the test thread, so the helper sent keeps
 * re-checking Tracker.calls for a behaviour call with the wanted answer code and item instead of
 * assuming any order.
 */
package com.tormerel.jtlyanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormerel.jtlyanalytics.plugin.Config;
import com.tormerel.jtlyanalytics.plugin.point.entity.ActionData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;
import com.tormerel.jtlyanalytics.plugin.point.entity.ThirdPartyEventData;
import com.tormerel.jtlyanalytics.plugin.point.entity.TimeStatisticData;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;
import com.tormerel.jtlyanalytics.plugin.point.utils.PointDBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Device;
import stub.StubServer;
import stub.Tracker;

@RunWith(RobolectricTestRunner.class)
public class PointTest {

    private Application app;
    private FirebaseAnalytics firebase;

    /**
     * Started once for the class; every test's requests go to this stub.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** A fresh process: the tracker set up as EdfApplication does it, an empty failed-event cache. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Tracker.calls.clear();
        Tracker.failures = 0;
        // Fetches a batch of cached rows (null when none) and deletes them by their keys, so a row
        // left by an earlier test cannot be re-sent into this one's assertions.
        Map.Entry<ArrayList<String>, String> cached = PointDBHelper.getDatabaseInstance(app).createPointByCount(1000);
        if (cached != null) {
            PointDBHelper.getDatabaseInstance(app).deleteData(cached.getKey());
        }
        firebase = FirebaseAnalytics.getInstance(app);
        firebase.events.clear();
        PointSetUp.init(app);
    }

    /** Waits for a behaviour call answered {@code code} with an item under {@code shortName} whose {@code key} is {@code value}. */
    private static Tracker.Call sent(int code, String shortName, String key, Object value) {
        // A one-element array lets the lambda hand the matching call back out, because a lambda
        // can only capture effectively final locals.
        Tracker.Call[] found = new Tracker.Call[1];
        // Device.waitFor re-runs the check with a limit of 20000; if nothing matched, the
        // assertNotNull below fails with the wanted item in its message.
        Device.waitFor(() -> {
            for (Tracker.Call call : Tracker.calls) {
                if (call.path.equals(Tracker.BEHAVIOR) && call.answer.optInt("code") == code) {
                    for (JSONObject item : call.items(shortName)) {
                        // String.valueOf lets a number such as 3500 match the field read back as a
                        // string.
                        if (String.valueOf(value).equals(item.optString(key))) {
                            found[0] = call;
                            return true;
                        }
                    }
                }
            }
            return false;
        }, 20000);
        assertNotNull(shortName + " " + key + "=" + value + " answered " + code, found[0]);
        return found[0];
    }

    private List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : firebase.events) {
            names.add(event.name);
        }
        return names;
    }

    private Bundle firebaseEvent(String name) {
        for (FirebaseAnalytics.LoggedEvent event : firebase.events) {
            if (event.name.equals(name)) {
                return event.params;
            }
        }
        // Listing every logged name makes a failed lookup show what Firebase actually got.
        throw new AssertionError("no Firebase event " + name + " in " + firebaseEvents());
    }

    /**
     * Sends one event of each kind and checks that every one is answered 200 and carries the same
     * basicData header built from PointSetUp's proxy.
     */
    @Test
    public void eachKindOfEventReachesTheTrackerWithTheHeader() throws Exception {
        Point.doPoint(app, new ActionData(ActionData.action_Login, "42"));
        Point.doCLICK(app, new ClickData(ClickData.CLICK_LOGIN_NORMAL, "42"));
        UserExtraData role = new UserExtraData();
        role.parseJson(new JSONObject().put("action", "EV-CreateRole").put("roleId", "r1").put("roleName", "hero"));
        Point.doPointRole(app, role);
        Point.doTimeStatisc(app, new TimeStatisticData("UI-LGAP", 0, 1000));
        Point.doTimeStatiscEnd(app, "UI-LGAP", 4500);
        // The arguments run thirdType, eventType, appId, appName, channel, secret, orderId,
        // amount, the same order EventDataHelper uses.
        Point.doThirdPartyEvent(app, new ThirdPartyEventData(ThirdPartyEventData.THIRD_TYPE_GDT,
                ThirdPartyEventData.EVENT_TYPE_START, "1108", null, null, "secret", null, 0));
        Point.doCrashReport(app, "EV-Crash", new IllegalStateException("boom"));

        List<Tracker.Call> calls = new ArrayList<>();
        calls.add(sent(200, "data", "action", ActionData.action_Login));
        calls.add(sent(200, "data", "action", ClickData.CLICK_LOGIN_NORMAL));
        calls.add(sent(200, "roleData", "roleName", "hero"));
        // The time item carries end minus start: 4500 - 1000 = 3500.
        calls.add(sent(200, "timeStatistic", "timeValue", 3500));
        calls.add(sent(200, "thirdPartyEvent", "appId", "1108"));
        Tracker.Call crash = sent(200, "crashLog", "action", "EV-Crash");
        // The crash item's stackTrace holds the exception's class and message.
        assertTrue(crash.items("crashLog").get(0).getString("stackTrace").contains("IllegalStateException: boom"));
        calls.add(crash);
        for (Tracker.Call call : calls) {
            JSONObject header = call.body.getJSONObject("basicData");
            assertEquals("sdklog.tracker.example", call.host);
            assertEquals("1.4.8", header.getString("sdkVersion"));
            assertEquals(app.getPackageName(), header.getString("packageName"));
            assertEquals(42, header.getInt("userId"));
            assertEquals("860000000000001", header.getJSONObject("androidDeviceId").getString("imei"));
        }
        // The enabled Google plugin gets the login and the role; CmgeAnalytics alone the rest.
        assertEquals("42", firebase.events.get(0).userId);
        // The list must equal the two names in send order, so no other event may reach Firebase.
        assertEquals(List.of(FirebaseAnalytics.Event.LOGIN, "ga_createrole"), firebaseEvents());
    }

    /**
     * Activation, register and charge go to both the tracker and Firebase; only register and
     * charge become Firebase events.
     */
    @Test
    public void googlePluginGetsRegistrationAndPurchaseWithTheActionDataFields() {
        Point.doPoint(app, new ActionData(ActionData.action_Activation, "42"));
        Point.doPoint(app, new ActionData(ActionData.action_Register, "42"));
        Point.doPoint(app, new ActionData(ActionData.action_Charge, "42", "r1", "hero", "s1", "S1", "order-1", 6.0,
                "g-1", 0, "USD", null, "prod-6", "10"));

        // Activation yields no Firebase event; register maps to SIGN_UP and charge to PURCHASE.
        assertEquals(List.of(FirebaseAnalytics.Event.SIGN_UP, FirebaseAnalytics.Event.PURCHASE), firebaseEvents());
        assertEquals("1", firebaseEvent(FirebaseAnalytics.Event.SIGN_UP).getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        Bundle purchase = firebaseEvent(FirebaseAnalytics.Event.PURCHASE);
        assertEquals("USD", purchase.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals("prod-6", purchase.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("order-1", purchase.getString(FirebaseAnalytics.Param.TRANSACTION_ID));
        // The double price is passed on as its string form, so 6.0 arrives as "6.0".
        assertEquals("6.0", purchase.getString(FirebaseAnalytics.Param.PRICE));
        // Activation still reaches the tracker even though Firebase got nothing for it.
        sent(200, "data", "action", ActionData.action_Activation);
    }

    @Test
    public void aFailedEventIsCachedAndResentByTheThirtySecondLoop() {
        // One failure: the first behaviour call is answered 500, as the sent(500, ...) below
        // expects.
        Tracker.failures = 1;
        Point.doCLICK(app, new ClickData("EV-ClickCache01", "42"));
        sent(500, "data", "action", "EV-ClickCache01");
        // The rejected request must land in the PointDBHelper cache with the event's text in its
        // body.
        assertTrue("the failed request is cached",
                Device.waitFor(() -> PointDBHelper.getDatabaseInstance(app).createPointByCount(10) != null, 20000));
        Map.Entry<ArrayList<String>, String> cached = PointDBHelper.getDatabaseInstance(app).createPointByCount(10);
        assertTrue(cached.getValue().contains("EV-ClickCache01"));

        // Advancing the main looper 30 s fires the tracker's resend loop, which this time is
        // answered 200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        sent(200, "data", "action", "EV-ClickCache01");
        // Once the resend is accepted, its rows must be gone from the cache.
        assertTrue("the re-sent rows are deleted",
                Device.waitFor(() -> PointDBHelper.getDatabaseInstance(app).createPointByCount(10) == null, 20000));
    }

    @Test
    public void deviceIdIsFetchedOnceAndStoredAndAFailedFetchIsNotCached() throws Exception {
        Tracker.failures = 1;
        // getDeviceId returns null at once and asks the server in the background; with the failure
        // set above, that first request is answered 500.
        assertNull(Point.getDeviceId(app));
        assertTrue(Device.waitFor(() -> Tracker.last(Tracker.SBXX) != null, 20000));
        assertEquals(500, Tracker.last(Tracker.SBXX).answer.getInt("code"));
        // A failed device-id request must not be cached like a behaviour event, or the resend loop
        // would repeat it.
        assertNull("a failed device-id request is not cached as a behaviour event",
                PointDBHelper.getDatabaseInstance(app).createPointByCount(10));

        // Still null, since the failed answer was not stored. This call starts a second request,
        // which succeeds and is written to the DEVICEID preferences.
        assertNull(Point.getDeviceId(app));
        assertTrue(Device.waitFor(() -> app.getSharedPreferences(Point.DEVICEID, 0).contains(Point.DEVICEID), 20000));
        String issued = Tracker.last(Tracker.SBXX).answer.getJSONObject("data").getString("sbxx");
        assertEquals(issued, Point.getDeviceId(app));
        assertEquals("860000000000001", Tracker.last(Tracker.SBXX).body.getString("imei"));
        // Exactly two requests: the failed and the successful fetch. The third getDeviceId reads
        // the stored id without asking again.
        assertEquals(2, Tracker.calls.size());
    }

    @Test
    public void debugServerTypeSendsToTheTestHostAsGp() {
        // Config is static and outlives the test, so the host is saved here and restored in
        // finally.
        String host = Config.HOST;
        try {
            Point.setParams(Collections.singletonMap("type_sdk", "DEBUG"));
            Point.doCLICK(app, new ClickData("EV-ClickDebug01", "42"));
            Tracker.Call call = sent(200, "data", "action", "EV-ClickDebug01");
            assertEquals("logtest.tracker.example", call.host);
            // DEBUG only changes the host; the header still reports GP as the server type.
            assertEquals("GP", call.body.optJSONObject("basicData").optString("sdkServerType"));
        } finally {
            Config.HOST = host;
            Config.LOGTAG = "tracker_sdk";
        }
        // Confirms the restore, so later tests send to the normal host again.
        assertFalse(Config.HOST.contains("logtest"));
    }
}
