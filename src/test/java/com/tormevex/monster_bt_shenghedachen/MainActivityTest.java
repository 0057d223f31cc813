/*
 * Tests MainActivity as host of the SDK through the Game helper, which starts it and reads each
 * answer the SDK sends to the page. Each test chooses whether the privacy agreement is stored,
 * then follows privacy, init and login through dialogs, login screens and the stub gateway,
 * tracker and accounts. It then checks the static session fields that other parts of the SDK read.
 * tearDown restores the stub's agreement flag and clears the session, because both are static and
 * would otherwise carry into the next test.
 */
package com.tormevex.monster_bt_shenghedachen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.TextUtils;

import com.kwai.monitor.log.TurboAgent;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.configs.ThemeConfig;
import com.torrevan.logic.login.ui.dialog.ExitDialog;
import com.torrevan.logic.login.ui.dialog.PrivacyAgreementDialog;
import com.torrevan.plugin.antiaddiction.util.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.Accounts;
import stub.Device;
import stub.Gateway;
import stub.StubServer;
import stub.Tracker;

/** MainActivity as the SDK's host: the privacy gate, init and login on start, the game's calls, lifecycle and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.Page.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; the stub server keeps running across tests.
        StubServer.start();
    }

    @After
    public void tearDown() {
        // The unforced-agreement test turns this off; putting it back here keeps later tests
        // showing the privacy dialog.
        Accounts.forceAgreementAlert = true;
        AppState.clearSession();
    }

    private static Dialog privacyDialog() {
        // Waits up to 20 s because the dialog appears after MainActivity starts; the latest dialog
        // must both be the privacy dialog and be showing.
        assertTrue("the privacy dialog shows", Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, String id) {
        // Resolves the button's id by name from the dialog's own package resources, so a renamed
        // layout id fails here with a null view.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()))
                .performClick();
    }

    @Test
    public void agreeingStartsInitAndLoginAndTheSessionEndsWithBack() throws Exception {
        Game game = Game.start(false);
        tap(privacyDialog(), "edf_privacy_agree_btn");
        // The page gets the privacy answer first and only then the init answer; answer() waits for
        // each event by name.
        assertTrue(game.answer("privacy").ok);
        assertEquals("初始化成功", game.answer("init").data);
        // The init config reached the plugin, the login screens and the WeChat sign-in.
        assertTrue(Constant.NEEDLOGINAUTH);
        assertEquals("微信登录", ThemeConfig.settings.getWechatLoginName());
        // The app id given by the stub accounts must reach AppState through the init config.
        assertEquals(Accounts.WECHAT_APP_ID, AppState.wechatAppId);

        JSONObject login = new JSONObject(game.loginAsVisitor().data);
        long userId = login.getLong("userId");
        // The session the service screens and the anti-addiction reports read.
        assertEquals(String.valueOf(userId), Constant.USERID);
        // The token and id that the login answer reported must be mirrored into the statics read
        // by the captcha and anti-addiction code.
        assertEquals(AppState.userToken, ConstantUtils.USER_TOKEN);
        assertEquals(userId, ConstantUtils.USER_ID);
        // Counts exactly one save call, so a second report of the agreement would fail this wait.
        assertTrue("the agreement is reported once", Device.waitFor(() ->
                Gateway.calls.stream().filter(c -> c.path.equals("/login/user/agreement/save")).count() == 1, 20000));

        // Pause then resume; the last recorded call must be the resume, after a pause was
        // recorded.
        game.controller.pause().resume();
        assertTrue(TurboAgent.calls.contains("onPagePause"));
        assertEquals("onPageResume", TurboAgent.calls.get(TurboAgent.calls.size() - 1));

        // Back on the game screen finishes the activity and ends the session, leaving the token
        // empty and the user id empty.
        game.activity.onBackPressed();
        assertTrue(game.activity.isFinishing());
        assertEquals("", AppState.userToken);
        assertTrue(TextUtils.isEmpty(Constant.USERID));
    }

    @Test
    public void refusingThePrivacyOffersTheExitAndStartsNothing() {
        // Cleared so that the check below sees only calls made in this test.
        Gateway.calls.clear();
        Game.start(false);
        tap(privacyDialog(), "edf_privacy_refuse_btn");
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ExitDialog && d.isShowing()));
        // Expects false: within one second no init request reaches the gateway after refusal.
        assertFalse(Device.waitFor(() -> Gateway.last("/login/user/init") != null, 1000));
    }

    @Test
    public void aStoredOrUnforcedAgreementGoesStraightToInit() {
        // With the agreement stored, the privacy answer comes at once and no privacy dialog is
        // shown.
        Game stored = Game.start(true);
        assertEquals("已同意隐私协议", stored.answer("privacy").data);
        assertTrue(stored.answer("init").ok);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);

        // Even with no stored agreement, the stub not forcing the alert also skips the dialog.
        Accounts.forceAgreementAlert = false;
        Game unforced = Game.start(false);
        assertTrue(unforced.answer("privacy").ok);
        assertTrue(unforced.answer("init").ok);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog);
    }

    @Test
    public void roleDataChannelAndRealNameCallsDuringPlay() throws Exception {
        Game game = Game.start(true);
        game.answer("init");
        String userId = String.valueOf(new JSONObject(game.loginAsVisitor().data).getLong("userId"));

        // Cleared so that the role check below sees only the tracker calls made by this submit.
        Tracker.calls.clear();
        // The payload's userId is "someone", yet the tracker must receive the logged-in user's id,
        // so the SDK replaces it.
        game.sdk.submitExtraData(new JSONObject().put("action", "EV-CreateRole").put("roleId", "r1").put("roleName", "hero")
                .put("userId", "someone").toString());
        assertEquals("onGameCreateRole hero", TurboAgent.calls.get(TurboAgent.calls.size() - 1));
        assertTrue("the role reaches the tracker as the logged-in user's", Device.waitFor(() -> Tracker.calls.stream()
                .flatMap(c -> c.items("roleData").stream()).anyMatch(r -> userId.equals(r.optString("userId"))), 20000));
        // ext is itself a JSON string inside the JSON payload; its vipLevel 3 reaches the agent as
        // "onVipLevelUp 3".
        game.sdk.submitExtraData(new JSONObject().put("action", "EV-VipLevelUp").put("ext", "{\"vipLevel\":3}").toString());
        assertEquals("onVipLevelUp 3", TurboAgent.calls.get(TurboAgent.calls.size() - 1));
        game.sdk.submitExtraData(new JSONObject().put("action", "EV-VipLevelUp").toString());
        assertEquals("no ext is level 0", "onVipLevelUp 0", TurboAgent.calls.get(TurboAgent.calls.size() - 1));

        // The channel sort id is returned directly, not sent as an answer to the page.
        assertEquals("1", game.sdk.channelSortId());

        game.sdk.queryRealNameSwitch();
        // The real-name switch and query answers arrive on the page under their own event names.
        assertEquals("true", game.answer("realNameSwitch").data);
        game.sdk.queryRealName();
        assertEquals(0, new JSONObject(game.answer("queryRealName").data).getInt("realNameStatus"));

        game.sdk.logout();
        assertTrue(game.answer("logout").ok);
        // After logout there is no session, so the same query answers with a failure.
        game.sdk.queryRealName();
        assertFalse(game.answer("queryRealName").ok);
    }
}
