/*
 * Drives the pay flow that the game starts through game.sdk.pay, checking the code and text each
 * case answers the game. setUp logs in a visitor, and each test sends an order JSON. The test then
 * works the cashier page, WebManagerCenterActivity, through its JS bridge or its back button, or
 * runs into the anti-addiction checks. Cashier lets a test set an order's state,
 * AntiAddiction.verify records a real name for the user, and Tracker shows the tracking calls that
 * went out.
 */
package com.torrevan.logic.manager.impl;

import static com.tormevex.monster_bt_shenghedachen.Game.bridge;
import static com.tormevex.monster_bt_shenghedachen.Game.open;
import static com.tormevex.monster_bt_shenghedachen.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormevex.monster_bt_shenghedachen.Game;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.plugin.antiaddiction.view.TimeLimitDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.AntiAddiction;
import stub.Cashier;
import stub.Device;
import stub.StubServer;
import stub.Tracker;
import stub.Users;

/** The game's doPay from MainActivity: pay init, the H5 cashier and the pay callback's codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.Page.class)
public class PayManagerTest {

    private Game game;
    private Users.User user;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        game = Game.start(true);
        game.answer("init");
        user = Users.byId(new JSONObject(game.loginAsVisitor().data).getLong("userId"));
    }

    @After
    public void tearDown() {
        AppState.clearSession();
    }

    /**
     * Builds the order JSON that pay takes; goodId comes from the money (6 gives g6) and cpOrderId
     * uses System.nanoTime, so each order gets a distinct id.
     */
    private static String order(int money) throws Exception {
        return new JSONObject().put("money", money).put("goodName", "钻石").put("goodId", "g" + money)
                .put("cpOrderId", "cp-" + System.nanoTime()).put("roleId", "r1").put("roleName", "hero")
                .put("roleLevel", "10").put("serverId", "s1").put("serverName", "一服").toString();
    }

    /** Pays {@code money} and returns the cashier screen it opens. */
    private WebManagerCenterActivity cashier(int money) throws Exception {
        game.sdk.pay(order(money));
        WebManagerCenterActivity cashier = open(WebManagerCenterActivity.class);
        // The cashier page must be opened as a pay page and load the cashier URL of the Cashier
        // site.
        assertTrue(cashier.getIntent().getBooleanExtra("isPay", false));
        assertEquals(Cashier.SITE + "/h5/cashier", cashier.getIntent().getStringExtra("loadUrl"));
        return cashier;
    }

    @Test
    public void payingInTheCashierAnswersTheGameWithThePaidCode() throws Exception {
        // The real name is verified first; without it the pay is refused, as the last test shows.
        AntiAddiction.verify(user, "张三", "110101199001011234");
        WebManagerCenterActivity cashier = cashier(6);
        // The intent's data extra is the text orderId= followed by the id, so the prefix is cut
        // off to get the id.
        String orderId = cashier.getIntent().getStringExtra("data").substring("orderId=".length());

        // No payment provider stands behind the stand-in cashier: the test pays the order, then the
        // page's pay button reads its state and tells the SDK.
        Cashier.orders.get(orderId).state = Cashier.PAID;
        HttpURLConnection pay = (HttpURLConnection) new URL(Cashier.SITE + "/h5/cashier/pay?orderId=" + orderId).openConnection();
        pay.setRequestMethod("POST");
        // The state the pay endpoint returns is handed unchanged to zfFinishNotify, as the page's
        // pay button would do.
        String state = new JSONObject(new String(pay.getInputStream().readAllBytes(), "UTF-8")).getString("state");
        bridge(cashier).call("zfFinishNotify", new JSONObject().put("state", state).put("orderId", orderId)
                .put("money", "6.00").toString());

        // A paid state answers code 2 and closes the cashier.
        assertEquals("2 支付成功", game.answer("pay").data);
        assertTrue(cashier.isFinishing());
        // Tracking goes out asynchronously, so the test waits up to 20 seconds for two calls: the
        // EV-Zf action for this role and a PURCHASE event carrying this order id.
        assertTrue("the paid point and the purchase statistics reach the tracker", Device.waitFor(() ->
                Tracker.calls.stream().anyMatch(c -> c.items("data").stream().anyMatch(d -> "EV-Zf".equals(d.optString("action"))
                        && "hero".equals(d.optString("roleName"))))
                && Tracker.calls.stream().anyMatch(c -> c.items("thirdPartyEvent").stream()
                        .anyMatch(e -> "PURCHASE".equals(e.optString("eventType")) && orderId.equals(e.optString("zfId")))), 20000));
    }

    @Test
    public void backAnswersZeroAndTheExpiredSessionsReLoginAnswers206() throws Exception {
        AntiAddiction.verify(user, "张三", "110101199001011234");
        WebManagerCenterActivity cashier = cashier(6);
        view(cashier, "login_user_web_back_game").performClick();
        // The page's back button answers code 0 and closes the cashier.
        assertEquals("0 已返回游戏", game.answer("pay").data);
        assertTrue(cashier.isFinishing());

        WebManagerCenterActivity again = cashier(6);
        user.tokenExpiresAt = 0;
        // The token is expired on the server before the page reports 1101 through tokenInvalid,
        // and that report shows the overlay with the re-login button.
        bridge(again).call("tokenInvalid", "{\"statusCode\":\"1101\"}");
        assertEquals(View.VISIBLE, view(again, "addiction_tokenExpired").getVisibility());
        view(again, "addiction_reLogin").performClick();
        // Re-login answers code 206 and also logs out, which clears the token.
        assertEquals("206 登录已失效，请重新登录", game.answer("pay").data);
        assertTrue(game.answer("logout").ok);
        assertEquals("", AppState.userToken);
    }

    @Test
    public void anEmptyNotifyOrStateAnswersNotPaidAndClosesTheCashier() throws Exception {
        AntiAddiction.verify(user, "张三", "110101199001011234");
        WebManagerCenterActivity cashier = cashier(6);
        // An empty payload and, below, an empty state both answer code 1 and close the cashier.
        bridge(cashier).call("zfFinishNotify", "");
        assertEquals("1 支付未完成", game.answer("pay").data);
        assertTrue(cashier.isFinishing());

        WebManagerCenterActivity again = cashier(6);
        bridge(again).call("zfFinishNotify", "{\"state\":\"\"}");
        assertEquals("1 支付未完成", game.answer("pay").data);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theAntiAddictionLimitsRefuseAMinorsPaymentWithTheirTip() throws Exception {
        game.sdk.pay(order(6));
        // An unverified user's pay answer is not ok, and the real-name notice fragment appears on
        // the game activity.
        assertFalse("an unverified user may not pay", game.answer("pay").ok);
        assertTrue("the real-name notice shows", Device.waitFor(() ->
                game.activity.getFragmentManager().findFragmentByTag("NoticeView") != null, 20000));

        AntiAddiction.verify(user, "李四", "110101201401011234");
        // After verifying with the second identity, an order of 60 exceeds the single-payment
        // limit for minors.
        game.sdk.pay(order(60));
        assertFalse(game.answer("pay").ok);
        // The refusal shows a TimeLimitDialog with that limit's text, and no cashier activity is
        // started.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof TimeLimitDialog);
        assertEquals("本次充值超过了未成年人单次充值的限额。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
        assertFalse(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
}
