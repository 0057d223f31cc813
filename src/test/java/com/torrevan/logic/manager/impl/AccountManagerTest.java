/*
 * Drives the game's account flows under Robolectric, from login and registration through
 * auto-login to logout and binding a phone. Each test starts the game with Game.start, confirms
 * the init answer, then works the LoginContainerActivity screens through the Game helpers (open,
 * agree, method, submit, typeCode). It then reads what the game page received through game.answer.
 * Server-side records are checked through Users and Gateway, and the locally stored account
 * through AccountHelper.initAccount. StubServer is started once for the class, and every test ends
 * by clearing the AppState session so no token carries into the next test.
 */
package com.torrevan.logic.manager.impl;

import static com.tormevex.monster_bt_shenghedachen.Game.agree;
import static com.tormevex.monster_bt_shenghedachen.Game.method;
import static com.tormevex.monster_bt_shenghedachen.Game.open;
import static com.tormevex.monster_bt_shenghedachen.Game.submit;
import static com.tormevex.monster_bt_shenghedachen.Game.typeCode;
import static com.tormevex.monster_bt_shenghedachen.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.monster_bt_shenghedachen.Game;
import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.login.ui.dialog.EmailRegisteredDialog;
import com.torrevan.logic.login.ui.view.LoginViewManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.AntiAddiction;
import stub.Device;
import stub.Gateway;
import stub.StubServer;
import stub.Users;

/**
 * The game's login jobs as MainActivity runs them through SdkApiManager: each login method, auto-login,
 * logout and bind phone, the answers reaching the game page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.Page.class)
public class AccountManagerTest {

    private Application app;
    private Game game;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test of the class, so every test talks to the same server.
        StubServer.start();
    }

    /** The game starts with the agreement stored: init, then the login screen. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        game = Game.start(true);
        // Setup fails unless the game received the init success text, so no test runs against an
        // SDK whose init failed.
        assertEquals("初始化成功", game.answer("init").data);
    }

    @After
    public void tearDown() {
        // The session is cleared after each test; several tests also call clearSession in the
        // middle to act out a fresh start of the game.
        AppState.clearSession();
    }

    /** The game's next login answer, which must be a success. */
    private JSONObject loggedIn() throws Exception {
        Game.Answer login = game.answer("login");
        // The answer's data is the failure message, so a refused login reports the server's
        // reason; a successful answer's data is JSON that carries at least userId.
        assertTrue(login.data, login.ok);
        return new JSONObject(login.data);
    }

    @Test
    public void registersThenLogsInAndAWrongPasswordIsRefused() throws Exception {
        LoginContainerActivity screen = open(LoginContainerActivity.class);
        agree(screen);
        method(screen, "账号");
        // The link under the account form switches it to registration, which is why a
        // confirm-password field is filled in next.
        view(screen, "login_input_link").performClick();
        ((EditText) view(screen, "login_input_account")).setText("player01");
        ((EditText) view(screen, "login_input_psd")).setText("secret01");
        ((EditText) view(screen, "login_input_confirm")).setText("secret01");
        submit(screen);
        // The registration result arrives asynchronously, so the test polls for up to 20 seconds
        // until the tips line names the new account.
        assertTrue("registered", Device.waitFor(() -> ((TextView) view(screen, "login_input_tips")).getText().toString().contains("player01"), 20000));
        // The second submit on the same screen logs in with the credentials just registered.
        submit(screen);
        // The id the game receives must be the server's id for the account named player01.
        assertEquals(Users.find(u -> "player01".equals(u.account)).id, loggedIn().getLong("userId"));
        AccountBean stored = AccountHelper.initAccount(app);
        assertEquals("player01", stored.mUserName);
        // After an account-and-password login, the stored account carries the name and login type
        // 2.
        assertEquals(2, stored.mLoginType);
        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());

        game.sdk.logout();
        assertTrue(game.answer("logout").ok);
        // Logout empties the in-memory token and also answers the game.
        assertTrue(AppState.userToken.isEmpty());
        game.sdk.login();
        LoginContainerActivity again = open(LoginContainerActivity.class);
        // A fresh screen opens for the new login, and the account method is picked again before
        // typing a wrong password.
        method(again, "账号");
        ((EditText) view(again, "login_input_account")).setText("player01");
        ((EditText) view(again, "login_input_psd")).setText("wrong001");
        submit(again);
        // A wrong password answers the game with code -1 and the server message, and shows the
        // same message in an alert. The screen stays open for another try.
        assertEquals("-1 账号或密码错误", game.answer("login").data);
        assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneCodeLoginThenBindPhoneTurnsAVisitorIntoAPhoneAccount() throws Exception {
        // loginAsVisitor returns the game's login answer; after it, the stored login type is 8.
        long visitor = new JSONObject(game.loginAsVisitor().data).getLong("userId");
        assertEquals(8, AccountHelper.initAccount(app).mLoginType);

        // bindPhone opens the login screen for binding; submitting the number leads to a code
        // step, which typeCode fills in for that number.
        game.sdk.bindPhone();
        LoginContainerActivity page = open(LoginContainerActivity.class);
        ((EditText) view(page, "login_input_account")).setText("13800001111");
        submit(page);
        typeCode(page, "13800001111");
        Game.Answer bound = game.answer("bindPhone");
        assertTrue(bound.data, bound.ok);
        assertEquals("13800001111", new JSONObject(bound.data).getString("bindPhoneNumber"));
        // The number is written onto the visitor's own server record, and the stored login type
        // becomes 1.
        assertEquals("13800001111", Users.byId(visitor).phone);
        assertEquals(1, AccountHelper.initAccount(app).mLoginType);

        game.sdk.logout();
        // The logout forgot the stored token: the phone page (the first method) opens.
        game.sdk.login();
        LoginContainerActivity phonePage = open(LoginContainerActivity.class);
        // Without the stored token, the login starts on the phone page, so the number is typed
        // there directly.
        agree(phonePage);
        ((EditText) view(phonePage, "login_input_account")).setText("13800001111");
        submit(phonePage);
        typeCode(phonePage, "13800001111");
        // Logging in by the bound phone lands on the visitor's id, so binding did not create a new
        // account.
        assertEquals(visitor, loggedIn().getLong("userId"));
    }

    /** Logs out, logs in again and opens the other methods of the login screen. */
    private LoginContainerActivity otherMethodsAfterLogout() {
        game.sdk.logout();
        game.sdk.login();
        LoginContainerActivity screen = open(LoginContainerActivity.class);
        agree(screen);
        // The screen returned shows the further login methods, and each caller then picks one by
        // its label.
        method(screen, "其他方式登录");
        return screen;
    }

    @Test
    public void aGuestPastThePlayLimitWhoSwitchesAccountIsLoggedOut() throws Exception {
        Users.User guest = Users.byId(new JSONObject(game.loginAsVisitor().data).getLong("userId"));
        game.sdk.logout();
        game.answer("logout");
        // The guest's total play time is set to the guest limit on the server while logged out, so
        // the next visitor login runs into it.
        guest.totalDuration = AntiAddiction.GUEST_SECONDS;
        game.sdk.login();
        game.loginAsVisitor();
        // The refused visitor login shows an alert instead of finishing; its negative button
        // switches account.
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        limit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(game.answer("logout").ok);
        // Switching account logs out and leaves the token as the empty string, not null.
        assertEquals("", AppState.userToken);
    }

    @Test
    public void weChatQqOneKeyAndEmailLogins() throws Exception {
        // Phone-state permission, a ready SIM and a line number let the one-key method read the
        // number; the test later expects it without the +86 prefix.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("+8613900002222");

        LoginContainerActivity screen = open(LoginContainerActivity.class);
        agree(screen);
        method(screen, "微信登录");
        // Opening WXEntryActivity completes the WeChat login, and the game's answer is read only
        // after it.
        open(com.tormevex.monster_bt_shenghedachen.wxapi.WXEntryActivity.class);
        long weChat = loggedIn().getLong("userId");
        // The id the game received must match the one the gateway answered on the WeChat route.
        assertEquals(weChat, Gateway.last("/login/user/login/wechat").answer.getJSONObject("data").getLong("userId"));

        method(otherMethodsAfterLogout(), "QQ");
        // QQ logs in as a different user than WeChat did.
        assertTrue(loggedIn().getLong("userId") != weChat);

        LoginContainerActivity oneKey = otherMethodsAfterLogout();
        method(oneKey, "一键登录");
        submit(oneKey);
        assertEquals("13900002222", loggedIn().getString("mobile"));
        // The one-key login answers the SIM's number as mobile and stores login type 9.
        assertEquals(9, AccountHelper.initAccount(app).mLoginType);

        method(otherMethodsAfterLogout(), "邮箱登录");
        // The email method opens EmailRegisteredDialog rather than logging in, so no login answer
        // is read here.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmailRegisteredDialog);
    }

    @Test
    public void autoLoginWithTheStoredTokenAndTheHistoryListWhenItCannot() throws Exception {
        long userId = new JSONObject(game.loginAsVisitor().data).getLong("userId");
        // Clearing the session keeps the account stored through AccountHelper, which is what the
        // next login uses for its token.
        AppState.clearSession();

        game.sdk.login();
        // Runs the main looper through 3 seconds of virtual time so the pending auto-login work
        // executes before the answer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(userId, loggedIn().getLong("userId"));
        // The auto-login went through the token route rather than a login form.
        assertEquals("/login/token/login", Gateway.last("/login/token/login").path);

        // Offline at the next start: no auto-login; once online, the history list's account logs in with its token.
        AppState.clearSession();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network at the start, no auto-login is tried and the login screen opens
        // on the history list.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.sdk.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginContainerActivity history = open(LoginContainerActivity.class);
        // The network is restored before the row is clicked, so the history login can reach the
        // server.
        shadowOf(cm).setActiveNetworkInfo(online);
        // The first child of the page content is the history view, and its first row is the stored
        // account.
        ViewGroup list = (ViewGroup) ((ViewGroup) view(history, "login_page_content")).getChildAt(0);
        assertEquals("com.torrevan.logic.login.ui.view.HistoryView", list.getClass().getName());
        agree(history);
        list.getChildAt(0).performClick();
        assertEquals(userId, loggedIn().getLong("userId"));

        // An expired token: the history list again.
        AppState.clearSession();
        // A token expired on the server makes the token login fail, so the history list shows
        // again and the login view manager is still showing.
        Users.byId(userId).tokenExpiresAt = 0;
        game.sdk.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginContainerActivity expired = open(LoginContainerActivity.class);
        assertEquals("com.torrevan.logic.login.ui.view.HistoryView",
                ((ViewGroup) view(expired, "login_page_content")).getChildAt(0).getClass().getName());
        assertTrue(LoginViewManager.getInstance().isShowing());
    }
}
