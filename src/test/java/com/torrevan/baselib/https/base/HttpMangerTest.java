/*
 * Exercises HttpManger.request against stub gateway routes that are registered once for the class.
 * Requests are built by post(), which adds a fresh random device id under "common", and are sent
 * by send(), which waits for either callback of a recording Result. The tests cover typed success,
 * failure codes, a body of the wrong shape, a captcha after repeated failures resent with its
 * ticket, a rate-limit tips screen whose reconnect button resends after a countdown, and a
 * time-out error screen whose refresh resends. Screens the SDK starts are taken from the
 * application's started-activity queue and built with Robolectric so their buttons can be tapped.
 */
package com.torrevan.baselib.https.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrevan.baselib.https.bean.ResultBean;
import com.torrevan.baselib.https.callback.GsonCallback;
import com.torrevan.baselib.https.core.Request;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.util.CaptchaJsBridge;
import com.torrevan.baselib.view.captcha.view.CaptchaWebActivity;
import com.torrevan.baselib.view.captcha.view.LimitingTipsActivity;
import com.torrevan.baselib.view.captcha.view.ServiceUrlActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Device;
import stub.Gateway;
import stub.Limits;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpMangerTest {

    /** The data of the test endpoints' answers. */
    public static class Player {
        /**
         * Filled from the answer's data; the player route sends name and level 7.
         */
        String name;
        int level;
    }

    /** Records what reached the callback. */
    static class Result implements GsonCallback<ResultBean<Player>> {
        /**
         * Volatile so that values written by a callback are seen by the test thread that polls
         * done().
         */
        volatile ResultBean<Player> finished;
        volatile ResultBean<Player> failed;
        /**
         * Kept apart from failed because onFailure may be given null, as it is for a body of
         * another shape.
         */
        volatile boolean failedCalled;

        @Override
        public void onFinish(ResultBean<Player> result) {
            finished = result;
        }

        @Override
        public void onFailure(ResultBean<Player> result) {
            failed = result;
            failedCalled = true;
        }

        /**
         * True once either callback has run; a request held by a captcha or tips screen stays
         * false.
         */
        boolean done() {
            return finished != null || failedCalled;
        }
    }

    /**
     * getAndSet(false) makes only the first request after setting it slow, so a resend answers at
     * once.
     */
    private static final AtomicBoolean SLOW = new AtomicBoolean();

    private Application app;
    private Activity activity;
    private String device;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // Missing or empty name fails with 1001 "name missing"; otherwise the data echoes the name
        // with level 7.
        Gateway.route("/baselib/player", call -> call.body.optString("name").isEmpty()
                ? Gateway.fail(1001, "name missing")
                : Gateway.ok(new JSONObject().put("name", call.body.getString("name")).put("level", 7)));
        // Returns a bare code 0 answer without the ok wrapper.
        Gateway.route("/baselib/zero", call -> new JSONObject().put("code", 0).put("msg", "ok"));
        // The data is a plain string, which cannot be read as a Player.
        Gateway.route("/baselib/text", call -> Gateway.ok("not a player"));
        // Answers after the client's 10 s read time-out while SLOW is set.
        Gateway.route("/baselib/slow", call -> {
            if (SLOW.getAndSet(false)) {
                // The sleep runs in the server's handler, holding the answer past the client's
                // time-out.
                Thread.sleep(10_500);
            }
            return Gateway.ok(new JSONObject().put("name", "slow"));
        });
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A plain Activity is enough as the request's host; screens the SDK opens are started from
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new device id per test; the gateway receives it under common.deviceId.
        device = UUID.randomUUID().toString();
    }

    private Request post(String path, JSONObject body) throws Exception {
        // Overwrites any "common" key in the body, so callers put only their own fields in it.
        body.put("common", new JSONObject().put("deviceId", device));
        return new Request.Builder().setUrl("https://gateway.example" + path + "?v=1.4.8")
                .setRequestType(Request.RequestType.POST).setParams(body.toString()).builder();
    }

    private Result send(Request request) {
        Result result = new Result();
        HttpManger.request(activity, request, result);
        // Fails the test if neither callback runs within 20 s.
        assertTrue("callback called", Device.waitFor(result::done, 20000));
        return result;
    }

    @Test
    public void answerReachesOnFinishTyped() throws Exception {
        Result result = send(post("/baselib/player", new JSONObject().put("name", "ann")));
        // A success arrives in onFinish with code 200 and the data parsed into Player.
        assertEquals(200, result.finished.getCode());
        assertEquals("ann", result.finished.getData().name);
        assertEquals(7, result.finished.getData().level);
        Gateway.Call call = Gateway.last("/baselib/player");
        assertEquals(device, call.body.getJSONObject("common").getString("deviceId"));
    }

    @Test
    public void otherCodesAndZeroOnPostGoToOnFailure() throws Exception {
        // A non-success code goes to onFailure with the gateway's code and message.
        Result refused = send(post("/baselib/player", new JSONObject()));
        assertEquals(1001, refused.failed.getCode());
        assertEquals("name missing", refused.failed.getMsg());

        Result zero = send(post("/baselib/zero", new JSONObject()));
        // On POST, code 0 also counts as a failure; the GET below with the same answer goes to
        // onFinish.
        assertNull(zero.finished);
        assertEquals(0, zero.failed.getCode());

        Result get = send(new Request.Builder().setUrl("https://gateway.example/baselib/zero")
                .setRequestType(Request.RequestType.GET).builder());
        assertEquals(0, get.finished.getCode());
    }

    @Test
    public void bodyOfAnotherShapeFailsWithNullAndShowsTheDataError() throws Exception {
        Result result = send(post("/baselib/text", new JSONObject()));
        assertTrue(result.failedCalled);
        // onFailure runs with null and an alert dialog titled with the api_data_error text
        // appears.
        assertNull(result.failed);
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog, 20000));
        android.app.AlertDialog tip = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(tip).getTitle().toString().startsWith(GetResUtils.getString(app, "api_data_error")));
    }

    @Test
    public void captchaAfterRepeatedFailuresRetriesWithTheTicket() throws Exception {
        // Three refused posts from this device make the gateway ask for a captcha on the fourth.
        for (int i = 0; i < 3; i++) {
            assertEquals(1001, send(post("/baselib/player", new JSONObject())).failed.getCode());
        }
        Result result = new Result();
        HttpManger.request(activity, post("/baselib/player", new JSONObject().put("name", "bob")), result);
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        // The fourth request was answered with 6001 and the captcha screen started, while the
        // callback has not yet run.
        assertEquals(6001, Gateway.last("/baselib/player").answer.getInt("code"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptchaWebActivity.class.getName(), intent.getComponent().getClassName());

        CaptchaWebActivity page = Robolectric.buildActivity(CaptchaWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(GetResUtils.getId(page, "captcha_tencent_webview"));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("new TencentCaptcha('190000001'"));
        // The bridge the captcha page calls from JavaScript under the name JsToAndroidUtil.
        CaptchaJsBridge bridge = (CaptchaJsBridge) shadowOf(web).getJavascriptInterface("JsToAndroidUtil");

        // What the provider's check does on a pass: it asks the provider for a ticket.
        JSONObject pass;
        try (InputStream in = new URL("https://turing.captcha.qcloud.com/ticket?aid=190000001").openStream()) {
            pass = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Handing the provider's pass to the bridge resends the held request with ticket and
        // randstr under common.requestLimit and finishes the page.
        bridge.jsSuccessCallBack(pass.toString());
        assertTrue(Device.waitFor(result::done, 20000));
        assertEquals("bob", result.finished.getData().name);
        assertTrue(page.isFinishing());
        JSONObject limit = Gateway.last("/baselib/player").body.getJSONObject("common").getJSONObject("requestLimit");
        assertEquals(pass.getString("ticket"), limit.getString("ticket"));
        assertEquals(pass.getString("randstr"), limit.getString("randstr"));
    }

    @Test
    public void forgedTicketIsRefusedAndCancelGivesTheCaptchaAnswer() throws Exception {
        for (int i = 0; i < 3; i++) {
            send(post("/baselib/player", new JSONObject()));
        }
        Result result = new Result();
        HttpManger.request(activity, post("/baselib/player", new JSONObject().put("name", "cy")), result);
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        shadowOf(app).getNextStartedActivity();
        // A bridge built on the host activity rather than the started page, enough to drive the
        // callbacks.
        CaptchaJsBridge bridge = new CaptchaJsBridge(activity, null);

        // A ticket the gateway rejects is answered with 6002 and opens the captcha again, still
        // without a callback.
        bridge.jsSuccessCallBack("{\"ret\":0,\"ticket\":\"forged\",\"randstr\":\"x\"}");
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        assertEquals(6002, Gateway.last("/baselib/player").answer.getInt("code"));
        assertEquals(CaptchaWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(result.done());

        // A ret of 2 ends the wait: onFailure gets the captcha answer, code 6002 with a message.
        bridge.jsSuccessCallBack("{\"ret\":2}");
        assertTrue(Device.waitFor(result::done, 20000));
        assertEquals(6002, result.failed.getCode());
        assertNotNull(result.failed.getMsg());
    }

    private LimitingTipsActivity openTips(int viewType) {
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LimitingTipsActivity.class.getName(), intent.getComponent().getClassName());
        // viewType 1 is the rate-limit tips and 2 the time-out error screen, as the two tests
        // below use them.
        assertEquals(viewType, intent.getIntExtra("viewType", 0));
        return Robolectric.buildActivity(LimitingTipsActivity.class, intent).setup().get();
    }

    private static <T extends android.view.View> T view(Activity screen, String id) {
        return screen.findViewById(GetResUtils.getId(screen, id));
    }

    @Test
    public void rateLimitOpensTheTipsWhoseReconnectResendsAfterTheCountdown() throws Exception {
        int limit = Limits.rateLimit;
        // Lowered to 2 so the third request is limited; restored in finally so later tests are not
        // limited.
        Limits.rateLimit = 2;
        try {
            send(post("/baselib/player", new JSONObject().put("name", "dan")));
            send(post("/baselib/player", new JSONObject().put("name", "dan")));
            Result result = new Result();
            HttpManger.request(activity, post("/baselib/player", new JSONObject().put("name", "dan")), result);
            LimitingTipsActivity tips = openTips(1);
            String message = Gateway.last("/baselib/player").answer.getString("message");
            // The tips screen shows the message from the gateway's limiting answer.
            assertEquals(message, ((TextView) view(tips, "limiting_tips_warning_tips")).getText().toString());
            TextView reconnect = view(tips, "limiting_tips_reconnect");
            // Reconnect stays disabled during the countdown, and the held request's callback has
            // not run.
            assertFalse(reconnect.isClickable());
            assertFalse(result.done());

            // Advances the main looper's clock by 6 s so the countdown finishes without a real
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertTrue(reconnect.isClickable());
            assertEquals(GetResUtils.getString(tips, "server_is_reconnect"), reconnect.getText().toString());
            // The server lets the device through again.
            Limits.rateLimit = limit;
            reconnect.performClick();
            assertTrue(tips.isFinishing());
            assertTrue(Device.waitFor(result::done, 20000));
            assertEquals("dan", result.finished.getData().name);
        } finally {
            Limits.rateLimit = limit;
        }
    }

    @Test
    public void timeOutOpensTheErrorScreenWhoseRefreshResends() throws Exception {
        // Only this first request is slow, so the refreshed resend answers at once.
        SLOW.set(true);
        Result result = new Result();
        HttpManger.request(activity, post("/baselib/slow", new JSONObject()), result);
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        LimitingTipsActivity tips = openTips(2);
        assertFalse(result.done());

        ((TextView) view(tips, "error_message_help_tv")).performClick();
        // The help text opens the service page, without finishing the error screen.
        assertEquals(ServiceUrlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ((android.view.View) view(tips, "error_message_refresh_img")).performClick();
        // Refresh finishes the error screen and resends the held request, whose answer reaches
        // onFinish.
        assertTrue(tips.isFinishing());
        assertTrue(Device.waitFor(result::done, 20000));
        assertEquals("slow", result.finished.getData().name);
    }
}
