/*
 * Drives the real-name flow the way a game would, on Robolectric with the Game.Page shadow and a
 * stub server started once for the class. A visitor logs in and puts off the first notice. The
 * game then asks for real-name verification and accepts the notice. The resulting RealNameActivity
 * is filled in through AntiAddictionManagerTest.verifyOnThePage. The game's realName answer and a
 * later queryRealName answer must carry the same verified record.
 */
package com.torrevan.plugin.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.tormevex.monster_bt_shenghedachen.Game;
import com.torrevan.logic.configs.AppState;
import com.torrevan.plugin.antiaddiction.view.RealNameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.Device;
import stub.StubServer;

/** The game's real-name calls from MainActivity: the notice, the real-name page and the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.Page.class)
public class RealNameGameTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        // The session is cleared after each test so no login carries into the next one.
        AppState.clearSession();
    }

    /**
     * Waits within the 20000 limit given to Device.waitFor for the dialog tagged NoticeView and
     * clicks the button whose id resource has the given name. It then idles the main looper so the
     * work the click posts runs before the caller goes on. If the notice never appears, the assert
     * fails the test.
     */
    private static void tap(Game game, String button) {
        assertTrue("the real-name notice shows", Device.waitFor(() ->
                game.activity.getFragmentManager().findFragmentByTag("NoticeView") != null, 20000));
        DialogFragment notice = (DialogFragment) game.activity.getFragmentManager().findFragmentByTag("NoticeView");
        notice.getView().findViewById(game.activity.getResources().getIdentifier(button, "id",
                game.activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVisitorVerifiesFromTheGameAndTheGameGetsTheResult() throws Exception {
        Game game = Game.start(true);
        game.answer("init");
        game.loginAsVisitor();
        // Visitor login raises the notice; putting it off here lets the realName call below raise
        // it afresh.
        tap(game, "addction_later");

        game.sdk.realName();
        tap(game, "addction_now");
        // Accepting starts RealNameActivity by intent, which Robolectric does not launch, so the
        // page is built from that intent and set up here.
        ActivityController<RealNameActivity> page = Robolectric.buildActivity(RealNameActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AntiAddictionManagerTest.verifyOnThePage(Game.bridge(page.get()), "110101199001011234");
        page.pause().stop();

        JSONObject result = new JSONObject(game.answer("realName").data);
        assertEquals(1, result.getInt("realNameStatus"));
        assertTrue(result.getString("realNameId").startsWith("RN"));
        assertTrue(result.getInt("age") >= 30);

        // queryRealName must return the record the verification stored, under the same id.
        game.sdk.queryRealName();
        JSONObject stored = new JSONObject(game.answer("queryRealName").data);
        assertEquals(result.getString("realNameId"), stored.getString("realNameId"));
        assertEquals(1, stored.getInt("realNameStatus"));
    }
}
