package com.torrevan.logic.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torrevan.baselib.data.AccountBean;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.login.ui.view.LoginViewManager;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.SdkApiManager;
import com.torrevan.logic.view.PassView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Accounts;
import stub.Device;
import stub.Gateway;
import stub.StubServer;
import stub.Users;

/** The game's login jobs through SdkApiManager: each login method, auto-login, logout and bind phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** Records the answers a game callback gets. */
    static final class Answers<T> implements IGameCallBack<T> {
        final List<T> results = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(T data) {
            results.add(data);
        }

        @Override
        public void onFailure(int code, String msg) {
            failures.add(msg);
        }
    }

    private Application app;
    private Activity game;
    private final Answers<LoginResult> login = new Answers<>();
    private final Answers<String> logouts = new Answers<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The account store outlives a test's application: each test starts with none stored.
        DBHelper.getDatabaseInstance(app).deleteAllAccounts();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Answers<String> init = new Answers<>();
        SdkApiManager.getInstance().initSdk(game, false, init);
        assertTrue("init answered", Device.waitFor(() -> !init.results.isEmpty() || !init.failures.isEmpty(), 10000));
        assertEquals("[初始化成功]", init.results.toString());
        SdkApiManager.getInstance().setUserLogoutStateListener(game, logouts);
    }

    @After
    public void tearDown() {
        AppState.clearSession();
    }

    /** doLogin, then the login screen it opens. */
    private LoginContainerActivity openLogin() {
        SdkApiManager.getInstance().doLogin(game, login);
        Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        return open(LoginContainerActivity.class);
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(GetResUtils.getId(screen, name));
    }

    /** Taps the methods row's button that reads {@code label}. */
    private static void method(Activity screen, String label) {
        ViewGroup row = view(screen, "login_methods_ll");
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.append(((TextView) row.getChildAt(i)).getText()).append(' ');
            if (((TextView) row.getChildAt(i)).getText().toString().equals(label)) {
                row.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no method " + label + " in " + labels);
    }

    /** Taps the page's button, a while after the last tap (the pages drop taps within a second). */
    private static void submit(Activity screen) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((View) view(screen, "login_input_submit")).performClick();
    }

    private static void agree(Activity screen) {
        ((CheckBox) view(screen, "login_agreement_cbx")).setChecked(true);
    }

    /** The game's next login answer. */
    private LoginResult loggedIn() {
        assertTrue("login answered", Device.waitFor(() -> !login.results.isEmpty(), 10000));
        return login.results.remove(0);
    }

    /** Types the SMS code the server sent to {@code phone} into the code page. */
    private static void typeCode(Activity screen, String phone) {
        assertTrue("code sent", Device.waitFor(() -> Accounts.codes.containsKey(phone)
                && screen.findViewById(GetResUtils.getId(screen, "verification_code_pass_view")) != null, 10000));
        PassView pass = view(screen, "verification_code_pass_view");
        view(screen, "text_box1").performClick();
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char c : Accounts.codes.get(phone).toCharArray()) {
            pad.findViewById(pass.findKeyId(String.valueOf(c))).performClick();
        }
    }

    @Test
    public void registersThenLogsInAndAWrongPasswordIsRefused() {
        LoginContainerActivity screen = openLogin();
        agree(screen);
        method(screen, "账号");
        view(screen, "login_input_link").performClick();
        ((EditText) view(screen, "login_input_account")).setText("player01");
        ((EditText) view(screen, "login_input_psd")).setText("secret01");
        ((EditText) view(screen, "login_input_confirm")).setText("secret01");
        submit(screen);
        assertTrue("registered", Device.waitFor(() -> ((TextView) view(screen, "login_input_tips")).getText().toString().contains("player01"), 10000));
        submit(screen);
        LoginResult result = loggedIn();
        assertEquals(Users.find(u -> "player01".equals(u.account)).id, result.getUserId());
        AccountBean stored = AccountHelper.initAccount(app);
        assertEquals("player01", stored.mUserName);
        assertEquals(2, stored.mLoginType);
        assertTrue(screen.isFinishing());

        SdkApiManager.getInstance().doLogout(game);
        assertEquals(1, logouts.results.size());
        assertTrue(AppState.userId.isEmpty());
        LoginContainerActivity again = openLogin();
        method(again, "账号");
        ((EditText) view(again, "login_input_account")).setText("player01");
        ((EditText) view(again, "login_input_psd")).setText("wrong001");
        submit(again);
        assertTrue(Device.waitFor(() -> !login.failures.isEmpty(), 10000));
        assertEquals("账号或密码错误", login.failures.get(0));
        assertFalse(again.isFinishing());
    }

    @Test
    public void phoneCodeLoginThenBindPhoneTurnsAVisitorIntoAPhoneAccount() {
        LoginContainerActivity screen = openLogin();
        agree(screen);
        method(screen, "游客");
        LoginResult visitor = loggedIn();
        assertEquals(8, AccountHelper.initAccount(app).mLoginType);

        Answers<BindPhoneResult> bind = new Answers<>();
        SdkApiManager.getInstance().bindPhone(game, bind);
        LoginContainerActivity page = open(LoginContainerActivity.class);
        ((EditText) view(page, "login_input_account")).setText("13800001111");
        submit(page);
        typeCode(page, "13800001111");
        assertTrue("bound", Device.waitFor(() -> !bind.results.isEmpty(), 10000));
        assertEquals("13800001111", bind.results.get(0).getBindPhoneNumber());
        assertEquals("13800001111", Users.byId(visitor.getUserId()).phone);
        assertEquals(1, AccountHelper.initAccount(app).mLoginType);

        SdkApiManager.getInstance().doLogout(game);
        // The logout forgot the stored token: the phone page (the first method) opens.
        LoginContainerActivity phonePage = openLogin();
        agree(phonePage);
        ((EditText) view(phonePage, "login_input_account")).setText("13800001111");
        submit(phonePage);
        typeCode(phonePage, "13800001111");
        assertEquals(visitor.getUserId(), loggedIn().getUserId());
    }

    @Test
    public void weChatQqAndOneKeyLogins() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("+8613900002222");

        LoginContainerActivity screen = openLogin();
        agree(screen);
        method(screen, "微信登录");
        open(com.tormevex.monster_bt_shenghedachen.wxapi.WXEntryActivity.class);
        LoginResult weChat = loggedIn();
        assertEquals("/login/user/login/wechat", Gateway.calls.get(Gateway.calls.size() - 1).path);

        SdkApiManager.getInstance().doLogout(game);
        LoginContainerActivity qq = openLogin();
        agree(qq);
        method(qq, "其他方式登录");
        method(qq, "QQ");
        LoginResult qqLogin = loggedIn();
        assertTrue(qqLogin.getUserId() != weChat.getUserId());

        SdkApiManager.getInstance().doLogout(game);
        LoginContainerActivity oneKey = openLogin();
        agree(oneKey);
        method(oneKey, "其他方式登录");
        method(oneKey, "一键登录");
        submit(oneKey);
        assertEquals("13900002222", loggedIn().getMobile());
        assertEquals(9, AccountHelper.initAccount(app).mLoginType);
    }

    @Test
    public void autoLoginWithTheStoredTokenAndHistoryAfterItExpires() {
        LoginContainerActivity screen = openLogin();
        agree(screen);
        method(screen, "游客");
        long userId = loggedIn().getUserId();
        AppState.clearSession();

        SdkApiManager.getInstance().doLogin(game, login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(userId, loggedIn().getUserId());
        assertEquals("/login/token/login", Gateway.last("/login/token/login").path);

        AppState.clearSession();
        Users.byId(userId).tokenExpiresAt = 0;
        SdkApiManager.getInstance().doLogin(game, login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        LoginContainerActivity history = open(LoginContainerActivity.class);
        assertTrue(view(history, "login_page_content") instanceof ViewGroup);
        assertEquals("com.torrevan.logic.login.ui.view.HistoryView",
                ((ViewGroup) view(history, "login_page_content")).getChildAt(0).getClass().getName());
        assertTrue(LoginViewManager.getInstance().isShowing());
    }
}
