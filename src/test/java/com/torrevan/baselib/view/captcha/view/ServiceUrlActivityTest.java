/*
 * Opens ServiceUrlActivity the way the game does, through CaptchaLimitingManager.toWebServer, and
 * inspects the DWebView it shows. The tests cover which URL is loaded with and without a user
 * token, the page bridge's handleTokenExpired and handleSwitchAccount, and how the web view client
 * reacts to display modes and load errors. SERVER_URL and the manager's token are static shared
 * state, so tearDown resets both after each test.
 */
package com.torrevan.baselib.view.captcha.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.baselib.view.captcha.CaptchaLimitingManager;
import com.torrevan.baselib.view.captcha.util.ConstantUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class ServiceUrlActivityTest {

    /**
     * The start of the URL the screen loads when it has no user token; the rest of that URL is
     * Base64 text of a JSON object.
     */
    private static final String FALLBACK = "https://kf2.service.example/wap/PlayerWap/index/display_mode/15/info/";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Both are static, so without this reset a token or URL set in one test would carry into
        // the next.
        ConstantUtils.SERVER_URL = null;
        CaptchaLimitingManager.getInstance().initParams(null, 0);
    }

    /** Opens the screen as the game's customer-service call does. */
    private ServiceUrlActivity open() {
        // A plain activity plays the game; toWebServer only records the start under Robolectric,
        // and that intent is then used to build the real screen.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CaptchaLimitingManager.getInstance().toWebServer(game);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceUrlActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceUrlActivity.class, intent).setup().get();
    }

    private static DWebView web(Activity screen) {
        // Views are looked up by resource name through GetResUtils, as the screen's own code does.
        return screen.findViewById(GetResUtils.getId(screen, "service_center_webview"));
    }

    @Test
    public void loadsTheServerUrlOnlyWithAUserToken() throws Exception {
        ConstantUtils.SERVER_URL = "https://kf2.service.example/wap/PlayerWap/index/display_mode/15/info/abc";
        // With no token, the loaded URL is the fixed prefix plus encoded info rather than
        // SERVER_URL, which would end in /abc.
        String url = shadowOf(web(open())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(FALLBACK) && !url.endsWith("/abc"));
        // A wrapping Base64 encoding would break the URL across lines; decoding with DEFAULT still
        // accepts the unwrapped form.
        assertFalse("the info is one unbroken line", url.contains("\n"));
        JSONObject info = new JSONObject(new String(Base64.decode(url.substring(FALLBACK.length()), Base64.DEFAULT),
                StandardCharsets.UTF_8));
        assertEquals(182, info.getJSONObject("gameInfo").getInt("id"));
        assertEquals(7, info.getInt("visitChannel"));

        // Once a token and user id are set, a newly opened screen loads SERVER_URL exactly as
        // given.
        CaptchaLimitingManager.getInstance().initParams("token-1", 42);
        assertEquals(ConstantUtils.SERVER_URL, shadowOf(web(open())).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeShowsTheTokenNoticeAndSwitchesAccount() throws Exception {
        CaptchaLimitingManager.getInstance().initParams("token-2", 43);
        ServiceUrlActivity screen = open();
        // The object registered under _dsbridge is called directly, as page script would call it.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(web(screen)).getJavascriptInterface("_dsbridge");
        View notice = screen.findViewById(GetResUtils.getId(screen, "service_tokenExpired"));

        // Status 1101 shows the expired-token notice, and the reply names tokenExpired with the
        // token and user id from initParams; the id 43 comes back as the string "43".
        JSONObject reply = new JSONObject(bridge.call("handleTokenExpired", "{\"statusCode\":\"1101\"}"));
        // Visibility is checked only after the main looper idles, so any UI work the bridge posted
        // there has run.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("tokenExpired", reply.getString("method"));
        assertEquals("token-2", reply.getJSONObject("content").getString("token"));
        assertEquals("43", reply.getJSONObject("content").getString("userId"));

        // Status 200 hides the notice again.
        bridge.call("handleTokenExpired", "{\"statusCode\":\"200\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, notice.getVisibility());

        // handleSwitchAccount takes no argument, replies with method switchAccount and finishes
        // the screen.
        assertEquals("switchAccount", new JSONObject(bridge.call("handleSwitchAccount", null)).getString("method"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void displayModeAndNetworkErrorsShapeThePage() {
        ServiceUrlActivity screen = open();
        DWebView web = web(screen);
        View bar = screen.findViewById(GetResUtils.getId(screen, "login_user_web_ll"));

        // A URL with display_mode/2 turns the screen to landscape and shows the bar pinned to the
        // top of its parent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://kf2.service.example/a/display_mode/2/info/x");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        // A host-lookup error (-2), following the mode 2 URL, loads the bundled index.html.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host", "https://kf2.service.example/");
        assertEquals("file:///android_asset/local_edf/index.html", shadowOf(web).getLastLoadedUrl());

        // A display_mode/1 URL turns the screen back to portrait and hides the bar; the timeout
        // error (-8) after it loads index2.html instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://kf2.service.example/b/display_mode/1/info/y");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(web).getWebViewClient().onReceivedError(web, -8, "timeout", "https://kf2.service.example/b");
        assertEquals("file:///android_asset/local_edf/index2.html", shadowOf(web).getLastLoadedUrl());
    }
}
