/*
 * Checks AntiAddictionManager's singleton against the gateway's users. Each test uses a clock
 * fixed at noon, inits the manager with CONFIG and waits for the texts to load. It then starts
 * anti-addiction for a user built in a given real-name state and age, and checks the codes the
 * anti callback collects, the dialog fragments shown and the gateway calls. Virtual looper time
 * drives the report timer. tearDown clears the manager, removes the callbacks and restores the
 * system clock, because the singleton and its static Constant values outlive each test.
 */
package com.torrevan.plugin.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sh.pkxjl.tt.R;
import com.torrevan.plugin.antiaddiction.bean.InitBean;
import com.torrevan.plugin.antiaddiction.util.Constant;
import com.torrevan.plugin.antiaddiction.util.ParseTextUtils;
import com.torrevan.plugin.antiaddiction.util.ReportTimer;
import com.torrevan.plugin.antiaddiction.view.RealNameActivity;
import com.torrevan.plugin.antiaddiction.view.TimeLimitDialog;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.AntiAddiction;
import stub.Device;
import stub.Gateway;
import stub.StubServer;
import stub.Users;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {

    /**
     * Turns on login auth, pay auth and the play-time limit, with reportInterval 60 to match the
     * one-minute waits before a report below, limitType 1 and the real-name page URL.
     */
    private static final String CONFIG = "{\"needLoginAuth\":true,\"needPayAuth\":true,\"gameTimeLimit\":true,"
            + "\"reportInterval\":60,\"limitType\":1,\"authUrl\":\"" + AntiAddiction.PAGE + "\"}";

    /**
     * The same instance serves every test, so its callbacks are replaced in setUp and removed in
     * tearDown.
     */
    private final AntiAddictionManager manager = AntiAddictionManager.getInstance();
    /**
     * codes collects each state passed to the anti callback, and inits each state passed to the
     * init callback.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Integer> inits = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Fixed at noon today, so the time-of-day checks see noon whatever the real clock says;
        // one test later moves it 11 hours, to 23:00.
        AntiAddiction.clock = Clock.fixed(LocalDateTime.now().withHour(12).atZone(ZoneId.systemDefault()).toInstant(),
                ZoneId.systemDefault());
        // Cleared so that Gateway.last and the call count see only this test's requests.
        Gateway.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setAntiCallBack((state, msg) -> codes.add(state));
        assertTrue(manager.init(activity, CONFIG, AntiAddiction.TEXT_VERSION, (state, msg) -> inits.add(state)));
        // init returns true at once while the texts arrive later, so setup waits for the init
        // callback.
        assertTrue("texts fetched", Device.waitFor(() -> !inits.isEmpty(), 20000));
    }

    @After
    public void tearDown() {
        manager.clear(activity);
        manager.setRealNameQueryCallBackNull();
        manager.setRealNameInfoChangeCallBack(null);
        AntiAddiction.clock = Clock.systemDefaultZone();
    }

    /**
     * Age 0 leaves the user without a real-name id and birthday; otherwise the birthday is the
     * epoch millis of the day one past that age, so age 12 gives a user who turned 12 yesterday.
     */
    private static Users.User user(String status, int age) {
        Users.User user = Users.create();
        Users.issueToken(user);
        user.realNameStatus = status;
        if (age > 0) {
            user.realNameId = "RN" + user.id;
            user.birthday = String.valueOf(LocalDate.now().minusYears(age).minusDays(1)
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        return user;
    }

    private void start(Users.User user) throws Exception {
        // The remaining arguments are empty and false; idling the main looper afterwards lets any
        // dialog the start posts be shown before the test looks for it.
        manager.antiStart(activity, user.token, String.valueOf(user.id), AntiAddiction.realNameInfo(user).toString(),
                "", "", "", "", "", "", false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends DialogFragment> T fragment(String tag) {
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private static void passMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void initStoresTheConfigAndFetchesTheTextsOncePerVersion() {
        assertEquals(AntiAddictionManager.INIT_SUCCESS, (int) inits.get(0));
        assertTrue(Constant.NEEDLOGINAUTH && Constant.NEEDPAYAUTH && Constant.GAMETIMELIMIT);
        assertEquals(AntiAddiction.PAGE, Constant.AUTHURL);
        assertEquals(AntiAddiction.TEXT_VERSION, Gateway.last("/login/user/getTips").body.optString("version"));
        assertTrue(ParseTextUtils.getRealnametext(activity, "NoRealNameTips").contains("实名"));

        int calls = Gateway.calls.size();
        // A second init with the same text version answers again without a new gateway call: inits
        // reaches 2 while the call count stays the same.
        assertTrue(manager.init(activity, CONFIG, AntiAddiction.TEXT_VERSION, (state, msg) -> inits.add(state)));
        assertEquals(2, inits.size());
        assertEquals(calls, Gateway.calls.size());
    }

    @Test
    public void verifiedAdultAnswers200AndReportsThePlayTimeUntilCleared() throws Exception {
        Users.User user = user("NPPA_SUC", 30);
        start(user);
        // A verified adult answers 200 and starts the report timer.
        assertEquals(List.of(200), codes);
        assertTrue(ReportTimer.isRunning);

        // One minute of looper time fires the timer; the server adds 60 to the total, and the
        // report carries dailyDuration 60 with the user's token as authorization.
        passMinutes(1);
        assertTrue("online time reported", Device.waitFor(() -> user.totalDuration == 60
                && Gateway.last("/login/antiAddict/report") != null, 20000));
        JSONObject report = Gateway.last("/login/antiAddict/report").body;
        assertEquals(60, report.getInt("dailyDuration"));
        assertEquals(user.token, Gateway.last("/login/antiAddict/report").authorization);

        manager.clear(activity);
        // clear stops the timer and empties the token; two more minutes and a 300 ms wait still
        // leave the total at 60, so no report was sent.
        assertFalse(ReportTimer.isRunning);
        assertEquals("", Constant.USER_TOKEN);
        passMinutes(2);
        Device.waitFor(() -> false, 300);
        assertEquals(60, user.totalDuration);
    }

    @Test
    public void unverifiedUserGetsTheNoticeWhoseLaterAnswers208() throws Exception {
        Users.User user = user("", 0);
        start(user);
        // The notice's later button answers 208 and does not start the timer.
        click(fragment("NoticeView"), R.id.addction_later);
        assertEquals(List.of(208), codes);
        assertFalse(ReportTimer.isRunning);
    }

    @Test
    public void limitStatesShowTheirDialogsWhoseButtonsAnswer() throws Exception {
        Users.User minor = user("NPPA_SUC", 12);
        minor.day = LocalDate.now(AntiAddiction.clock).toString();
        // The minor has already used today's full allowance, so ChildLimit shows and switching
        // account answers 202.
        minor.dayDuration = AntiAddiction.MINOR_DAY_SECONDS;
        start(minor);
        click(fragment("ChildLimit"), R.id.addction_switchAccount);

        // The clock is moved to 23:00, and the same minor gets ChildLimit again, which answers
        // 201.
        AntiAddiction.clock = Clock.offset(AntiAddiction.clock, Duration.ofHours(11));
        start(minor);
        click(fragment("ChildLimit"), R.id.addction_switchAccount);

        Users.User guest = user("", 0);
        // A guest at the guest total limit gets an alert whose negative button answers 204; the
        // three codes must arrive in this order.
        guest.totalDuration = AntiAddiction.GUEST_SECONDS;
        start(guest);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(202, 201, 204), codes);
    }

    @Test
    public void verificationOnThePageReachesTheChangeListenerAndAnswers200() throws Exception {
        Users.User user = user("", 0);
        List<InitBean> changes = new ArrayList<>();
        manager.setRealNameInfoChangeCallBack(changes::add);
        start(user);
        // The notice's now button starts RealNameActivity, which loads the auth page in a
        // DWebView; the page's bridge is reached as its _dsbridge interface.
        click(fragment("NoticeView"), R.id.addction_now);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RealNameActivity> page = Robolectric.buildActivity(RealNameActivity.class, intent).setup();
        DWebView web = page.get().findViewById(R.id.addiction_realName);
        assertEquals(AntiAddiction.PAGE, shadowOf(web).getLastLoadedUrl());
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(web).getJavascriptInterface("_dsbridge");

        verifyOnThePage(bridge, "110101199001011234");
        // verifyOnThePage finishes the page; pausing and stopping it then makes the manager query
        // the record.
        assertTrue(page.get().isFinishing());
        page.pause().stop();

        // The change listener receives the verified record, and the anti callback answers 200.
        assertTrue("record queried", Device.waitFor(() -> !changes.isEmpty(), 20000));
        assertEquals("NPPA_SUC", changes.get(0).getRealNameStatus());
        assertEquals("RN" + user.id, changes.get(0).getRealNameId());
        assertEquals(List.of(200), codes);

        // handleTokenExpired with 1101 shows the token-expired overlay, and its re-login button
        // answers 206.
        bridge.call("handleTokenExpired", "{\"statusCode\":\"1101\"}");
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = page.get().findViewById(R.id.addiction_tokenExpired);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        page.get().findViewById(R.id.addiction_reLogin).performClick();
        assertEquals(List.of(200, 206), codes);
    }

    @Test
    public void queryAnswersTheStoredRecordAndALimitedStateAnswers205() throws Exception {
        Users.User user = user("NPPA_SUC", 30);
        start(user);
        List<InitBean> results = new ArrayList<>();
        manager.setRealNameQueryCallBack(results::add);

        manager.queryRealNameInfo(activity);
        assertTrue(Device.waitFor(() -> results.size() == 1, 20000));
        assertEquals("RN" + user.id, results.get(0).getRealNameId());
        assertEquals(user.birthday, results.get(0).getBirthday());
        // The query carries the session token as authorization and answers the stored id and
        // birthday.
        assertEquals(user.token, Gateway.last("/login/realName/query").authorization);

        Users.User guest = user("", 0);
        guest.totalDuration = AntiAddiction.GUEST_SECONDS;
        // Pointing the static token at a guest at the limit makes the query return the limited
        // state, and the anti callback answers 205.
        Constant.USER_TOKEN = guest.token;
        manager.queryRealNameInfo(activity);
        assertTrue(Device.waitFor(() -> results.size() == 2, 20000));
        assertEquals("NO_AUTH_GAME_TIME_LIMIT", results.get(1).getAntiAddictState());
        assertEquals(List.of(200, 205), codes);
    }

    @Test
    public void aQueryOrTextFetchThatFailsOrComesBackIncompleteStillAnswers() throws Exception {
        start(user("NPPA_SUC", 30));
        List<InitBean> results = new ArrayList<>();
        manager.setRealNameQueryCallBack(results::add);

        // A record without an anti-addiction state is not a normal one.
        Gateway.Route query = Gateway.route("/login/realName/query",
                call -> Gateway.ok(new JSONObject().put("realNameId", "RN1").put("realNameStatus", "NPPA_SUC")));
        // route hands back a Route that the finally block puts back on the same path, so the
        // override does not outlive this block even when the wait fails.
        try {
            manager.queryRealNameInfo(activity);
            assertTrue(Device.waitFor(() -> results.size() == 1, 20000));
        } finally {
            Gateway.route("/login/realName/query", query);
        }
        // The incomplete record answers 205.
        assertEquals(List.of(200, 205), codes);
        // A query the gateway refuses answers with no record.
        Constant.USER_TOKEN = "no-such-token";
        // With a token the gateway does not know, the query callback receives null.
        manager.queryRealNameInfo(activity);
        assertTrue(Device.waitFor(() -> results.size() == 2, 20000));
        assertNull(results.get(1));

        // Texts of a new version that come back empty fail the init.
        Gateway.Route tips = Gateway.route("/login/user/getTips", call -> Gateway.ok(null));
        try {
            inits.clear();
            // init still returns true at once; the failure arrives only through its callback as
            // INIT_FAIL.
            assertTrue(manager.init(activity, CONFIG, "2", (state, msg) -> inits.add(state)));
            assertTrue(Device.waitFor(() -> !inits.isEmpty(), 20000));
            assertEquals(List.of(AntiAddictionManager.INIT_FAIL), inits);
        } finally {
            Gateway.route("/login/user/getTips", tips);
        }
    }

    @Test
    public void reportsShowTheLimitTheGatewayAnswersAndStop() throws Exception {
        Users.User minor = user("NPPA_SUC", 12);
        minor.day = LocalDate.now(AntiAddiction.clock).toString();
        // The minor is 60 seconds short of today's limit, so the first report reaches it.
        minor.dayDuration = AntiAddiction.MINOR_DAY_SECONDS - 60;
        start(minor);
        assertEquals(List.of(200), codes);

        passMinutes(1);
        // The gateway's answer to that report shows ChildLimit, records the minor's limit state on
        // the server and stops the timer.
        assertTrue("limit shown", Device.waitFor(() -> fragment("ChildLimit") != null, 20000));
        assertEquals("MINOR_GAME_TIME_LIMIT", minor.antiAddictState);
        assertFalse(ReportTimer.isRunning);
    }

    @Test
    public void payLimitTipsShowTheirText() {
        // With 1 as the second argument no dialog shows; with 0 a TimeLimitDialog shows and the
        // limit type is stored in ParseTextUtils.
        manager.timeLimitPayTips(activity, 1, ParseTextUtils.PAY_LIMIT_MONTH);
        assertNull(ShadowDialog.getLatestDialog());

        manager.timeLimitPayTips(activity, 0, ParseTextUtils.PAY_LIMIT_MONTH);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeLimitDialog && dialog.isShowing());
        assertEquals(ParseTextUtils.PAY_LIMIT_MONTH, ParseTextUtils.limitType);

        // The no-real-name type shows the real-name notice instead of a limit dialog.
        manager.timeLimitPayTips(activity, 0, ParseTextUtils.PAY_LIMIT_NO_REAL_NAME);
        assertTrue("the real-name notice shows", Device.waitFor(() -> fragment("NoticeView") != null, 20000));
    }

    /** What the real-name page does: it asks the bridge for the user, posts its form and goes back. */
    static void verifyOnThePage(DWebView.Bridge bridge, String idNumber) throws Exception {
        // The token is read from the content of the bridge's getUserInfo answer, as the page would
        // read it.
        String token = new JSONObject(bridge.call("getUserInfo", null)).getJSONObject("content").getString("token");
        JSONObject answer = post("https://support.example/realname/verify", new JSONObject().put("token", token)
                .put("name", "张三").put("idNumber", idNumber));
        // The verify endpoint must answer code 200 before the page goes back.
        assertEquals(200, answer.getInt("code"));
        // handleBackGame finishes the real-name page, which the caller checks.
        bridge.call("handleBackGame", null);
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The body is written as UTF-8, and the stream is closed before the answer is read whole
        // as JSON.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
