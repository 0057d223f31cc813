/*
 * Checks that StatisticsTools passes each game event to the reporters it routes that event to, and
 * mirrors each reported event to the tracker as a thirdPartyEvent item. Each reporter stub keeps
 * its calls in a static list, so the tests compare those lists call by call. mirrored() collects
 * the tracker's items. StatisticsTools, BaiduOCPCSDKtools, Global and the stubs all hold static
 * state across tests, so setUp resets it before re-initialising PointSetUp. Keys and channels in
 * the application's metadata decide which reporters start, and two tests alter that metadata.
 */
package com.torrevan.plugin.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.tormerel.jtlyanalytics.PointSetUp;
import com.torrevan.plugin.utils.Global;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.Device;
import stub.StubServer;
import stub.Tracker;

@RunWith(RobolectricTestRunner.class)
public class StatisticsToolsTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** A fresh process: no reporters yet, nothing reported, the tracker set up. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Empties StatisticsTools' static statisList so reporters from an earlier test's init do
        // not also receive this test's events.
        ReflectionHelpers.<List<?>>getStaticField(StatisticsTools.class, "statisList").clear();
        // Resets BaiduOCPCSDKtools' static permissionState to false, the value a fresh process
        // would start with.
        ReflectionHelpers.setStaticField(BaiduOCPCSDKtools.class, "permissionState", false);
        // Global.TOUTIAO_AID is static, so a value set during an earlier test would otherwise
        // survive into this one.
        Global.TOUTIAO_AID = "";
        for (List<String> calls : List.of(GDTAction.calls, GismSDK.calls, TurboAgent.calls, AppLog.calls, BaiduAction.calls)) {
            calls.clear();
        }
        Tracker.calls.clear();
        // Tracker.calls is emptied first, so only uploads made after this init are read.
        PointSetUp.init(app);
    }

    /** Waits until the tracker has exactly these "thirdType eventType" mirrors, and returns them. */
    private static List<JSONObject> mirrored(String... expected) {
        // Sorted sets make the comparison ignore order and repeats, since items may come in any
        // order across several tracker calls.
        Set<String> want = new TreeSet<>(List.of(expected));
        Set<String> got = new TreeSet<>();
        List<JSONObject> items = new java.util.ArrayList<>();
        // Each poll rebuilds got and items from scratch because Tracker.calls keeps growing. The
        // wait ends once got is at least as large as want, so an unexpected extra pair ends it
        // too. The result of waitFor is ignored, so on timeout the assertEquals below shows what
        // did arrive.
        Device.waitFor(() -> {
            got.clear();
            items.clear();
            for (Tracker.Call call : Tracker.calls) {
                for (JSONObject item : call.items("thirdPartyEvent")) {
                    got.add(item.optString("thirdType") + " " + item.optString("eventType"));
                    items.add(item);
                }
            }
            return got.size() >= want.size();
        }, 20000);
        assertEquals(want, got);
        // Unlike got, items keeps repeats, so callers check every mirrored item.
        return items;
    }

    @Test
    public void eachEventReachesTheReportersItIsRoutedToAndIsMirroredToTheTracker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StatisticsTools.init(app);
        // Supplies device-1, which AppLog records through setUserUniqueID; the second test shows
        // the ByteDance reporter stays silent without this call.
        StatisticsTools.setTouTiaoInit(app, "device-1");
        StatisticsTools.start();
        StatisticsTools.register("phone");
        StatisticsTools.login("phone");
        // The 600 reaches Gism, Turbo and ByteDance divided by 100 (6.0 or 6), while GDT, Baidu
        // and the tracker receive 600 unchanged.
        StatisticsTools.purchase(true, 600f, "order-1");
        StatisticsTools.onResume(game);
        StatisticsTools.onPause(game);
        StatisticsTools.onGameCreateRole("hero");
        StatisticsTools.onGameUpgradeRole(10);
        StatisticsTools.onPassKeyGameCard();
        StatisticsTools.onVipLevelUp(3);
        StatisticsTools.setPrivacyStatusAgree();
        StatisticsTools.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        StatisticsTools.exit();

        // The lists are compared whole and in order, so they also pin which events a reporter does
        // not get. For example, only Turbo receives onPassKeyGameCard and onVipLevelUp, and GDT
        // gets no login or page events.
        assertEquals(List.of("init 1100001", "logAction START_APP", "logAction REGISTER", "onPurchase CNY 600 true",
                "onCreateRole hero", "onUpdateLevel 10"), GDTAction.calls);
        assertEquals(List.of("init 2200001 YOUR_GISM_APP_NAME 2201", "onLaunchApp", "onEvent register success=true type=phone",
                "onEvent pay success=true amount=6.0", "onEvent role", "onEvent upgrade level=10", "onExitApp"), GismSDK.calls);
        assertEquals(List.of("init 3300001 YOUR_TURBO_APP_NAME 3301 ", "onAppActive", "onRegister", "onPay 6.0",
                "onPageResume", "onPagePause", "onGameCreateRole hero", "onGameUpgradeRole 10", "onPassKeyGameCard",
                "onVipLevelUp 3"), TurboAgent.calls);
        assertEquals(List.of("init 4400001 4401", "setUserUniqueID device-1", "onEventRegister phone true",
                "onEventLogin phone true", "onEventPurchase ¥ true 6", "onResume", "onPause", "onEventCreateGameRole hero",
                "onEventUpdateLevel 10", "setUserUniqueID "), AppLog.calls);
        // Baidu receives the permission result exactly as passed, and the privacy agreement as
        // setPrivacyStatus 1.
        assertEquals(List.of("init 5500001", "setOaid ", "setActivateInterval 7", "logAction REGISTER",
                "logAction PURCHASE {\"purchase_money\":600}",
                "onRequestPermissionsResult 1024 [android.permission.READ_PHONE_STATE] [0]",
                "logAction CREATE_ROLE", "logAction UPGRADE", "setPrivacyStatus 1"), BaiduAction.calls);

        // Mirrors use the tracker's own event names, such as TURBO START for onAppActive. TT and
        // BAIDUOCPC have no START item, although both reporters were started.
        List<JSONObject> items = mirrored(
                "GDT START", "GDT REGISTER", "GDT PURCHASE", "GDT CREATE_ROLE", "GDT LEVEL_UP",
                "GISM START", "GISM REGISTER", "GISM PURCHASE", "GISM CREATE_ROLE", "GISM LEVEL_UP",
                "TURBO START", "TURBO REGISTER", "TURBO PURCHASE", "TURBO PAGE_RESUME", "TURBO PAGE_PAUSE",
                "TURBO CREATE_ROLE", "TURBO LEVEL_UP",
                "TT REGISTER", "TT LOGIN", "TT PURCHASE", "TT PAGE_RESUME", "TT PAGE_PAUSE", "TT CREATE_ROLE", "TT LEVEL_UP",
                "BAIDUOCPC REGISTER", "BAIDUOCPC PURCHASE", "BAIDUOCPC CREATE_ROLE", "BAIDUOCPC LEVEL_UP");
        // Every purchase item, from any reporter, must carry the order id as zfId and 600 as zfMn.
        // Every TT item must carry the aid that AppLog was started with.
        for (JSONObject item : items) {
            if (item.optString("eventType").equals("PURCHASE")) {
                assertEquals("order-1", item.optString("zfId"));
                assertEquals(600, item.optInt("zfMn"));
            }
            if (item.optString("thirdType").equals("TT")) {
                assertEquals("4400001", item.optString("appId"));
            }
        }
    }

    @Test
    public void aReporterWithoutItsKeysStaysOffAndTheOthersStillReport() {
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Without gdtAppSecretKey GDT records nothing, not even init, and TurboSDKChannel 0 keeps
        // Turbo just as silent.
        metaData.remove("gdtAppSecretKey");
        metaData.putInt("TurboSDKChannel", 0);
        StatisticsTools.init(app);
        StatisticsTools.start();
        StatisticsTools.register("account");

        assertTrue(GDTAction.calls.isEmpty());
        assertTrue(TurboAgent.calls.isEmpty());
        assertTrue("without setTouTiaoInit the ByteDance reporter stays silent", AppLog.calls.isEmpty());
        assertEquals(List.of("init 2200001 YOUR_GISM_APP_NAME 2201", "onLaunchApp", "onEvent register success=true type=account"),
                GismSDK.calls);
        // Only Baidu's last call is checked, so this test does not depend on Baidu's start-up
        // calls.
        assertEquals("logAction REGISTER", BaiduAction.calls.get(BaiduAction.calls.size() - 1));
        // Only reporters that started produce mirrors.
        mirrored("GISM START", "GISM REGISTER", "BAIDUOCPC REGISTER");
    }

    @Test
    public void anApplicationWithoutMetaDataStartsWithEveryReporterOff() {
        // Setting metaData to null, rather than emptying it, runs init with no metadata bundle at
        // all; the loop below then finds no call recorded by any reporter.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        StatisticsTools.init(app);
        StatisticsTools.start();
        StatisticsTools.register("account");

        for (List<String> calls : List.of(GDTAction.calls, GismSDK.calls, TurboAgent.calls, AppLog.calls, BaiduAction.calls)) {
            assertTrue(calls.toString(), calls.isEmpty());
        }
    }
}
