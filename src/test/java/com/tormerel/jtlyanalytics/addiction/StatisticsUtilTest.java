/*
 * Robolectric tests of StatisticsUtil's play-time countdown under AddictionUtil's static config.
 * Each finished interval is reported on the tracker's online path as intervalTs seconds. Then, by
 * the player's age type, a RatingWarnDialog tip or kick may show and the callback be told. setUp
 * sets every limit high and installs a callback that logs into told, and each test lowers only the
 * limit it checks. Intervals end by hand through the shadow timer. The milliseconds left of an
 * interval stay under costTime in GameDurationStatistics, and played time is SECONDS*1000 minus
 * that.
 */
package com.tormerel.jtlyanalytics.addiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;
import com.tormerel.jtlyanalytics.addiction.view.RatingWarnDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stub.Device;
import stub.StubServer;
import stub.Tracker;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {

    /** Every test counts down 3 s intervals (the countdown keeps its interval for the process). */
    private static final int SECONDS = 3;

    /**
     * The system property Robolectric reads to choose its real or shadowed CountDownTimer.
     */
    private static final String REAL_TIMER = "robolectric.useRealCountDownTimer";

    private final List<String> told = new CopyOnWriteArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // Robolectric's real CountDownTimer ignores cancel(), so the intervals end by hand here.
        System.setProperty(REAL_TIMER, "false");
    }

    @AfterClass
    public static void realTimer() {
        System.clearProperty(REAL_TIMER);
    }

    @Before
    public void setUp() {
        Tracker.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new config object each test, so a limit lowered by one test never carries into the
        // next.
        AddictionUtil.addictionConfig = new AddictionUtil.AddictionConfig();
        AddictionUtil.addictionConfig.gameTimeLimitSwitch = 1;
        AddictionUtil.addictionConfig.touristLimitGameTime = 1000;
        AddictionUtil.addictionConfig.touristAlertGameTime = 1000;
        AddictionUtil.addictionConfig.juvenileLimitGameTime = 1000;
        AddictionUtil.addictionConfig.juvenileLimitDatetime = Long.MAX_VALUE;
        AddictionUtil.addictionConfig.textWhenKickTouristForGameTime = "tourist time is up";
        AddictionUtil.addictionConfig.textBeforeKickTouristForGameTime = "tourist time is nearly up";
        AddictionUtil.addictionConfig.textWhenKickJuvenileForGameTime = "minor's time is up";
        AddictionUtil.addictionConfig.textWhenKickJuvenileForDateTime = "minors may not play now";
        AddictionUtil.packageName = activity.getPackageName();
        AddictionUtil.sdkVersion = "1.4.8";
        // Each callback appends a line such as "exit 1", which the tests compare against in order.
        AddictionUtil.addictionCallBackInterface = new AddictionUtil.AddictionCallBackInterface() {
            public void exit(int type) { told.add("exit " + type); }
            public void continuegame() { told.add("continue"); }
            public void toreal() { told.add("toreal"); }
        };
    }

    private void player(String uid, int ageType) {
        AddictionUtil.uid = uid;
        AddictionUtil.addictionRealNameInfo = new AddictionRealNameInfo(ageType);
    }

    /** Starts the countdown with {@code savedMillis} left over from an earlier session. */
    private void start(long savedMillis) {
        // Seeds the milliseconds left of an interval from an earlier session before the countdown
        // starts.
        activity.getSharedPreferences("GameDurationStatistics", 0).edit().putLong("costTime", savedMillis).commit();
        StatisticsUtil.getInstance().startStaticscicsTask(activity, SECONDS);
    }

    /** Ends the running interval, as the countdown's clock would. */
    private static void finishInterval() {
        assertTrue("a countdown runs", Device.waitFor(() -> timer() != null, 20000));
        // invokeFinish runs onFinish as if the whole 3 s interval had passed.
        shadowOf(timer()).invokeFinish();
    }

    private static CountDownTimer timer() {
        // Read by reflection from the private countDownTimer field; null until the countdown has
        // started.
        return ReflectionHelpers.getField(StatisticsUtil.getInstance(), "countDownTimer");
    }

    /** Runs the device until a warning with {@code tips} shows. */
    private Dialog warning(String tips) {
        assertTrue("warning " + tips + " shown", Device.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matching on the tips text tells a tip from a kick, since both are RatingWarnDialogs.
            return d instanceof RatingWarnDialog && d.isShowing() && tips.equals(text(d, "rating_warn_tips"));
        }, 20000));
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog d, String id) {
        // Ids are looked up by resource name at runtime.
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    private static String text(Dialog d, String id) {
        return String.valueOf(((android.widget.TextView) view(d, id)).getText());
    }

    private static int reported(String uid) {
        for (Tracker.Call call : Tracker.calls) {
            if (call.path.equals(Tracker.ONLINE) && uid.equals(call.body.optString("userId"))) {
                // The intervalTs of the first online call for that uid; -1 when there is none.
                return call.body.optInt("intervalTs");
            }
        }
        return -1;
    }

    /** The milliseconds of an interval that the countdown saved as left. */
    private long saved() {
        return activity.getSharedPreferences("GameDurationStatistics", 0).getLong("costTime", -1);
    }

    @Test
    public void eachFinishedIntervalIsReportedAndTheTouristTipOffersVerification() {
        player("tourist-tip", AddictionRealNameInfo.AGE_TYPE_UN_REALNAME);
        // An alert time of one interval makes the first finished interval (3 s) reach it.
        AddictionUtil.addictionConfig.touristAlertGameTime = SECONDS;
        start(0);
        finishInterval();

        Dialog tip = warning("tourist time is nearly up");
        assertEquals(SECONDS, reported("tourist-tip"));
        assertEquals(View.VISIBLE, view(tip, "rating_warn_toreal").getVisibility());
        assertEquals("继续游戏", text(tip, "rating_warn_cancel"));
        view(tip, "rating_warn_toreal").performClick();
        assertEquals(List.of("toreal"), told);
        // Stopped so this countdown does not run on into the next test.
        StatisticsUtil.getInstance().stopStaticscicsTask(activity);
    }

    @Test
    public void aTouristPastTheLimitIsKickedAfterTheSavedTimeIsReported() {
        player("tourist-kick", AddictionRealNameInfo.AGE_TYPE_UN_REALNAME);
        // A 2 s limit is reached by the saved time alone.
        AddictionUtil.addictionConfig.touristLimitGameTime = 2;
        // 999 ms left means 3000 - 999 = 2001 ms played, reported as 2 s, which reaches the limit
        // without any interval finishing.
        start(999);

        Dialog kick = warning("tourist time is up");
        assertEquals(2, reported("tourist-kick"));
        // Type 1 is the tourist time kick.
        assertEquals(List.of("exit 1"), told);
        assertEquals(View.GONE, view(kick, "rating_warn_toreal").getVisibility());
        assertEquals("退出游戏", text(kick, "rating_warn_cancel"));
        assertTrue("the countdown stopped and saved what was left: none, the saved time went out",
                Device.waitFor(() -> saved() == 0, 20000));
        view(kick, "rating_warn_cancel").performClick();
        // Pressing the kick's button kills the app's own process.
        assertTrue("closing a kick ends the process", ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anIntervalStoppedPartwayReportsThePlayedTimeOnTheNextStart() {
        player("resumed", AddictionRealNameInfo.AGE_TYPE_ADULT);
        start(0);
        assertTrue("a countdown runs", Device.waitFor(() -> timer() != null, 20000));
        // A tick reporting 1000 ms left; the stop right after saves that 1000 ms.
        shadowOf(timer()).invokeTick(1000);
        StatisticsUtil.getInstance().stopStaticscicsTask(activity);
        assertTrue("what was left is saved", Device.waitFor(() -> saved() == 1000, 20000));

        StatisticsUtil.getInstance().startStaticscicsTask(activity, SECONDS);
        // On restart the saved 1000 ms left gives 3000 - 1000 = 2000 ms played, reported as 2.
        assertTrue("2 of the 3 s were played", Device.waitFor(() -> reported("resumed") == 2, 20000));
        StatisticsUtil.getInstance().stopStaticscicsTask(activity);
    }

    @Test
    public void minorsAreKickedByDailyTimeFirstThenByTimeOfDayAndAdultsNever() {
        player("adult", AddictionRealNameInfo.AGE_TYPE_ADULT);
        AddictionUtil.addictionConfig.juvenileLimitGameTime = 1;
        // With a date limit of 0 set too, the adult below shows that neither limit applies to
        // adults.
        AddictionUtil.addictionConfig.juvenileLimitDatetime = 0;
        // 1000 ms left means 2000 ms played, so 2 s is reported; then no callback may come within
        // 1000.
        start(1000);
        assertTrue(Device.waitFor(() -> reported("adult") == 2, 20000));
        assertFalse("an adult is never limited", Device.waitFor(() -> !told.isEmpty(), 1000));

        player("minor", 2);
        // 2000 ms left means 1 s played, which reaches the minor's 1 s daily limit.
        start(2000);
        view(warning("minor's time is up"), "rating_warn_cancel").performClick();

        // Lifting the daily limit leaves only the date limit of 0, so the next start hits the
        // time-of-day kick.
        AddictionUtil.addictionConfig.juvenileLimitGameTime = 1000;
        start(2000);
        view(warning("minors may not play now"), "rating_warn_cancel").performClick();
        // Type 2 is the minor's daily-time kick and type 4 the time-of-day kick, in the order they
        // happened.
        assertEquals(List.of("exit 2", "exit 4"), told);
    }
}
