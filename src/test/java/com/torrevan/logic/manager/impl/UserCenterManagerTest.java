/*
 * Checks the user centre and customer service pages that the game opens through the SDK, and the
 * calls the centre's page makes over its JS bridge. userCentre opens WebManagerCenterActivity and
 * checks its load URL; the tests then call bridge methods by name or click the page's buttons.
 * Results are observed through the game's answers, AppState, AccountHelper's stored account and
 * the URLs the shadowed web view loaded. The session is cleared after every test.
 */
package com.torrevan.logic.manager.impl;

import static com.tormevex.monster_bt_shenghedachen.Game.agree;
import static com.tormevex.monster_bt_shenghedachen.Game.bridge;
import static com.tormevex.monster_bt_shenghedachen.Game.open;
import static com.tormevex.monster_bt_shenghedachen.Game.submit;
import static com.tormevex.monster_bt_shenghedachen.Game.typeCode;
import static com.tormevex.monster_bt_shenghedachen.Game.view;
import static com.tormevex.monster_bt_shenghedachen.Game.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.monster_bt_shenghedachen.Game;
import com.torrevan.baselib.utils.AccountHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;
import com.torrevan.baselib.view.captcha.view.ServiceUrlActivity;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.plugin.antiaddiction.view.RealNameActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.AntiAddiction;
import stub.Cashier;
import stub.Device;
import stub.StubServer;
import stub.Users;
import wendu.dsbridge.DWebView;

/** The game's showGameUserCenter and showCustomerService from MainActivity, and the user centre's bridge calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.Page.class)
public class UserCenterManagerTest {

    private Game game;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        game = Game.start(true);
        game.answer("init");
    }

    @After
    public void tearDown() {
        AppState.clearSession();
    }

    /**
     * Opens the user centre and checks its base URL, then returns the activity so tests can reach
     * its web view and bridge.
     */
    private WebManagerCenterActivity userCentre() {
        game.sdk.userCenter();
        WebManagerCenterActivity centre = open(WebManagerCenterActivity.class);
        assertEquals(Cashier.SITE + "/h5/usercenter", centre.getIntent().getStringExtra("loadUrl"));
        return centre;
    }

    @Test
    public void theUserCentresCallsChangeThePhoneRefreshAndOpenRealNameAndBinding() throws Exception {
        LoginContainerActivity screen = open(LoginContainerActivity.class);
        agree(screen);
        ((EditText) view(screen, "login_input_account")).setText("13700001111");
        // Logs in by phone code, so the stored account name is a phone number that the centre can
        // change later.
        submit(screen);
        typeCode(screen, "13700001111");
        assertTrue(game.answer("login").ok);

        WebManagerCenterActivity centre = userCentre();
        // The centre loads its base URL with the session's token and user id appended as query
        // parameters.
        String page = Cashier.SITE + "/h5/usercenter?token=" + AppState.userToken + "&userId=" + AppState.userId;
        assertEquals(page, shadowOf(webView(centre)).getLastLoadedUrl());
        DWebView.Bridge js = bridge(centre);
        // getPhotoLibraryStatus answers JSON whose content.status must be 2.
        assertEquals(2, new JSONObject(js.call("getPhotoLibraryStatus", null)).getJSONObject("content").getInt("status"));

        // The page changes the phone on the server, then tells the SDK, which renames the stored account.
        HttpURLConnection change = (HttpURLConnection) new URL(Cashier.SITE + "/h5/usercenter/changePhone?token="
                + AppState.userToken + "&newPhone=13700002222").openConnection();
        assertEquals(200, change.getResponseCode());
        js.call("changeBindPhone", "{\"newPhone\":\"13700002222\"}");
        // After the bridge call, the stored account name reads the new number.
        assertEquals("13700002222", AccountHelper.initAccount(RuntimeEnvironment.getApplication()).mUserName);

        // The web view is pointed elsewhere first, so the check below proves that refreshWebView
        // reloads the session URL.
        webView(centre).loadUrl("about:blank");
        js.call("refreshWebView", null);
        assertEquals(page, shadowOf(webView(centre)).getLastLoadedUrl());

        js.call("gotoAuthRealNameAuth", null);
        // The real-name notice appears on the centre's own activity, not on the game's.
        assertTrue("the real-name notice shows", Device.waitFor(() ->
                centre.getFragmentManager().findFragmentByTag("NoticeView") != null, 20000));

        js.call("bindPhone", null);
        LoginContainerActivity bind = open(LoginContainerActivity.class);
        // bindPhone opens the login screen with the bind-phone title in its tips line.
        assertEquals("绑定手机号", ((TextView) view(bind, "login_input_tips")).getText().toString());
    }

    @Test
    public void refreshAfterBackReloadsThePageGoneBackTo() throws Exception {
        game.loginAsVisitor();
        WebManagerCenterActivity centre = userCentre();
        String page = shadowOf(webView(centre)).getLastLoadedUrl();
        // The user follows a link of the centre to another of its pages.
        shadowOf(webView(centre)).pushEntryToHistory(page);
        // After the centre page and then the orders page are pushed, back returns to the centre
        // page, and refresh must reload a URL that starts with it.
        shadowOf(webView(centre)).pushEntryToHistory(Cashier.SITE + "/h5/usercenter/orders");
        view(centre, "login_user_web_back").performClick();
        view(centre, "login_user_web_refresh").performClick();
        String reloaded = shadowOf(webView(centre)).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.startsWith(page));
    }

    @Test
    public void switchAccountEndsTheSessionAndReopensTheLogin() throws Exception {
        game.loginAsVisitor();
        WebManagerCenterActivity centre = userCentre();
        // switchAccount logs out, clears the token, finishes the centre and starts the login
        // screen that open picks up next.
        bridge(centre).call("switchAccount", null);
        assertTrue(game.answer("logout").ok);
        assertEquals("", AppState.userToken);
        assertTrue(centre.isFinishing());
        open(LoginContainerActivity.class);
    }

    @Test
    public void customerServiceOpensWithTheSessionsValues() {
        game.loginAsVisitor();
        game.sdk.customerService();
        ServiceUrlActivity service = open(ServiceUrlActivity.class);
        // Customer service copies the session token and the configured service URL into
        // ConstantUtils, and its page loads that URL.
        assertEquals(AppState.userToken, ConstantUtils.USER_TOKEN);
        assertEquals(AccountStore.getConfig().getCustomerServiceUrl(), ConstantUtils.SERVER_URL);
        assertEquals(ConstantUtils.SERVER_URL, shadowOf(webView(service)).getLastLoadedUrl());
    }

    @Test
    public void aClosedUserCentreLeavesTheRealNameChangeToTheGame() throws Exception {
        Users.User user = Users.byId(new JSONObject(game.loginAsVisitor().data).getLong("userId"));
        game.sdk.userCenter();
        // The centre is built from its start intent and destroyed at once, so the user centre is
        // closed before the verification happens.
        Robolectric.buildActivity(WebManagerCenterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().destroy();

        // The user verifies from the notice the login showed; closing the real-name page queries the record.
        assertTrue("the real-name notice shows", Device.waitFor(() ->
                game.activity.getFragmentManager().findFragmentByTag("NoticeView") != null, 20000));
        DialogFragment notice = (DialogFragment) game.activity.getFragmentManager().findFragmentByTag("NoticeView");
        // The notice's addction_now button starts RealNameActivity, which is built from the next
        // started intent.
        notice.getView().findViewById(GetResUtils.getId(game.activity, "addction_now")).performClick();
        ActivityController<RealNameActivity> page = Robolectric.buildActivity(RealNameActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AntiAddiction.verify(user, "张三", "110101199001011234");
        // Pausing and stopping the page after verification makes the SDK query the record; the
        // game then receives realNameChange with status 1.
        page.pause().stop();
        assertEquals(1, new JSONObject(game.answer("realNameChange").data).getInt("realNameStatus"));
    }
}
