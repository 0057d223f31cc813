package com.tormevex.monster_bt_shenghedachen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.view.PassView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stub.Accounts;
import stub.Device;
import wendu.dsbridge.DWebView;

/**
 * The game as it uses the SDK (a test helper): MainActivity started as the launcher starts it, the
 * answers the SDK hands to the game page (window.onSdk) in order, and a player's taps on the SDK's
 * screens. Test classes that use it run with {@code @Config(shadows = Game.Page.class)}.
 */
public final class Game {

    /** The game page's WebView, keeping each script that MainActivity runs in the page. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** One answer to the page: the event, whether it succeeded, its data ("code msg" on a failure). */
    public static final class Answer {
        public final String event;
        public final boolean ok;
        public final String data;

        Answer(String script) throws JSONException {
            String prefix = "window.onSdk&&window.onSdk(";
            JSONArray args = new JSONArray("[" + script.substring(prefix.length(), script.length() - 1) + "]");
            event = args.getString(0);
            ok = args.getBoolean(1);
            data = args.getString(2);
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final MainActivity.GameSdk sdk;
    private final List<Answer> unread = new CopyOnWriteArrayList<>();
    private int seen;

    private Game(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.sdk = activity.new GameSdk();
    }

    /**
     * Starts the game screen in remote mode with no account stored; {@code agreed}: the privacy
     * agreement was stored on an earlier start.
     */
    public static Game start(boolean agreed) {
        Application app = RuntimeEnvironment.getApplication();
        // The account store outlives a test's application.
        DBHelper.getDatabaseInstance(app).deleteAllAccounts();
        app.getSharedPreferences("EDF_AGREEMENT_FILE", 0).edit().putBoolean("EDF_AGREEMENT_STATE", agreed).commit();
        Page.scripts.clear();
        Intent intent = new Intent(app, MainActivity.class).putExtra("gameUrl", "https://res.example/game/index.html");
        return new Game(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** The SDK's next answer to {@code event}, waiting for it. */
    public Answer answer(String event) {
        Answer[] found = new Answer[1];
        Device.waitFor(() -> {
            try {
                for (; seen < Page.scripts.size(); seen++) {
                    unread.add(new Answer(Page.scripts.get(seen)));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            for (Answer answer : unread) {
                if (answer.event.equals(event)) {
                    unread.remove(answer);
                    found[0] = answer;
                    return true;
                }
            }
            return false;
        }, 20000);
        assertNotNull("the game got an answer to " + event, found[0]);
        return found[0];
    }

    /** Starts the login and answers the game's login with the visitor button. */
    public Answer loginAsVisitor() {
        LoginContainerActivity screen = open(LoginContainerActivity.class);
        agree(screen);
        method(screen, "游客");
        Answer login = answer("login");
        assertTrue(login.data, login.ok);
        return login;
    }

    /** The screen the SDK started last, once it has started. */
    public static <T extends Activity> T open(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first WebView on {@code screen}. */
    public static WebView webView(Activity screen) {
        List<View> views = new java.util.ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof WebView) {
                return (WebView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        throw new AssertionError("no web view on " + screen);
    }

    /** What the SDK's web page on {@code screen} calls: {@code _dsbridge.call(name, arg)}. */
    public static DWebView.Bridge bridge(Activity screen) {
        return (DWebView.Bridge) shadowOf(webView(screen)).getJavascriptInterface("_dsbridge");
    }

    public static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(GetResUtils.getId(screen, name));
    }

    /** Taps the methods row's button that reads {@code label}. */
    public static void method(Activity screen, String label) {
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
    public static void submit(Activity screen) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((View) view(screen, "login_input_submit")).performClick();
    }

    public static void agree(Activity screen) {
        ((CheckBox) view(screen, "login_agreement_cbx")).setChecked(true);
    }

    /** Types the SMS code the server sent to {@code phone} into the code page. */
    public static void typeCode(Activity screen, String phone) {
        assertTrue("code sent", Device.waitFor(() -> Accounts.codes.containsKey(phone)
                && screen.findViewById(GetResUtils.getId(screen, "verification_code_pass_view")) != null, 20000));
        PassView pass = view(screen, "verification_code_pass_view");
        view(screen, "text_box1").performClick();
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char c : Accounts.codes.get(phone).toCharArray()) {
            pad.findViewById(pass.findKeyId(String.valueOf(c))).performClick();
        }
    }
}
