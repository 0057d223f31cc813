/*
 * Checks the debug panel, which lists rows of SDK facts and actions, writes the output of each
 * clicked row into a log view, and holds a gray switch. Views are found by resource name through
 * GetResUtils; rows are read through the list adapter and clicked by position. The gray test runs
 * a real SDK init and reads the request that Gateway recorded to see whether the flag was sent.
 */
package com.torrevan.logic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.utils.SharedPreferencesUtils;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.SdkApiManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Device;
import stub.Gateway;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void grayOff() {
        // isGrayVersion is static, so it is reset after each test to keep the flag out of later
        // tests' requests.
        ConstantUtils.isGrayVersion = false;
    }

    /**
     * Resolves a view id by its resource name from the parent's context.
     */
    private static <T extends View> T view(View parent, String id) {
        return parent.findViewById(GetResUtils.getId(parent.getContext(), id));
    }

    @Test
    public void listsTheRowsAndLogsDeviceAndLastAccount() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The account row shows the latest login, also next to one a month older.
        AccountHelper.updateAccount(app, "13800001234", 100123, "tok-a", 1, true, now);
        // 30L keeps the product in long arithmetic: 30 * 24 * 3600 * 1000 is 2,592,000,000, which
        // overflows int.
        AccountHelper.updateAccount(app, "", 100124, "tok-v", 8, false, now - 30L * 24 * 3600 * 1000);
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        View root = panel.getWindow().getDecorView();
        ListView list = view(root, "edf_panel_listview");
        TextView log = view(root, "edf_panel_output_log");

        // The panel has 9 rows; row 0 is the version header and row 2 is the gray switch.
        assertEquals(9, list.getAdapter().getCount());
        TextView header = view(list.getAdapter().getView(0, null, list), "edf_panel_tv_content");
        assertEquals("SDK版本号：1.4.8", header.getText().toString());
        TextView gray = view(list.getAdapter().getView(2, null, list), "edf_panel_switch_name");
        assertEquals("灰度开关", gray.getText().toString());

        // Row 4 logs the device including Build.MODEL; row 6 logs the latest account, 100123,
        // rather than the month-old visitor.
        list.performItemClick(null, 4, 4);
        assertTrue(log.getText().toString(), log.getText().toString().contains("机型：" + Build.MODEL));
        list.performItemClick(null, 6, 6);
        assertTrue(log.getText().toString(),
                log.getText().toString().contains("UserId=100123,token=tok-a,loginType=1,userName=13800001234"));
    }

    @Test
    public void graySwitchMarksTheRequestsAndIsSaved() throws Exception {
        DebugPanelActivity panel = Robolectric.buildActivity(DebugPanelActivity.class).setup().get();
        ListView list = view(panel.getWindow().getDecorView(), "edf_panel_listview");
        Switch grayswitch = view(list.getAdapter().getView(2, null, list), "edf_panel_switch");

        // Checking the switch marks the next init request gray and saves true under the
        // grayversion key of the edfdeviceids preferences.
        grayswitch.setChecked(true);
        assertTrue(init(panel).gray);
        assertTrue(SharedPreferencesUtils.getBooleanValueFormXML(panel, "edfdeviceids", "grayversion"));

        grayswitch.setChecked(false);
        assertFalse(init(panel).gray);
    }

    /** The game's SDK init, as the gateway receives it. */
    private Gateway.Call init(DebugPanelActivity panel) {
        // A one-element array lets the anonymous callback set the flag; success and failure both
        // count as done, since only the request that was sent is checked.
        final boolean[] done = new boolean[1];
        SdkApiManager.getInstance().initSdk(panel, false, new IGameCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                done[0] = true;
            }
        });
        assertTrue(Device.waitFor(() -> done[0], 20000));
        // Returns the last init request the gateway recorded.
        return Gateway.last("/login/user/init");
    }
}
