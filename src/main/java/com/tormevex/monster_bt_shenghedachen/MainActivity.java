/*
 * Runs the game page in a WebView and carries SDK traffic both ways. Startup is a fixed chain:
 * onCreate reads the launch extras and loads the page, then runs privacy consent, SDK init and
 * login, with each step starting only from the previous one's onSuccess. The page calls in through
 * GameSdk, and SDK results come back through Answer and toPage as JavaScript run in the same
 * WebView. The activity lifecycle and permission and activity results are forwarded to the
 * SdkApiManager singleton.
 */
package com.tormevex.monster_bt_shenghedachen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrevan.baselib.io.google.gson.Gson;
import com.torrevan.logic.login.bean.response.BindPhoneResult;
import com.torrevan.logic.login.bean.response.LoginResult;
import com.torrevan.logic.manager.IGameCallBack;
import com.torrevan.logic.manager.SdkApiManager;
import com.torrevan.logic.manager.impl.PayManager;
import com.torrevan.logic.pay.PayParams;
import com.torrevan.plugin.antiaddiction.bean.RealNameResult;
import com.tormerel.jtlyanalytics.plugin.point.entity.UserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen that LaunchActivity starts. The game ran on the Egret runtime, which is not part of
 * this project: a WebView stands in for it and loads the unzipped index.html from preloadPath, or
 * gameUrl when the game runs remotely. It hosts the SDK as the game's native side did: the privacy
 * gate, init and login on start, the lifecycle forwards, Back as exit game, and the page's calls
 * (window.EdfSdk) for the SDK calls made during play; the answers go back to the page's window.onSdk.
 */
public class MainActivity extends Activity {

    /**
     * Created once in onCreate and used by every bridge answer; destroyed in onDestroy.
     */
    private WebView gameView;
    /**
     * Read from the launch intent before the first hideBottomUIMenu call, because
     * onWindowFocusChanged reuses it later.
     */
    private boolean useHideBottomUIMenuOld = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String preloadPath = getIntent().getStringExtra("preloadPath");
        String gameUrl = getIntent().getStringExtra("gameUrl");
        // Defaults to false, so a launch without the extra gets the immersive branch on API 19 and
        // up.
        useHideBottomUIMenuOld = getIntent().getBooleanExtra("useHideBottomUIMenuOld", false);
        hideBottomUIMenu();

        gameView = new WebView(this);
        WebSettings settings = gameView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        gameView.setWebViewClient(new WebViewClient());
        setContentView(gameView);

        // LaunchActivity sets this flag when the resource version asks for a clean cache.
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        // Only the exact string "true" clears the cache; a missing key reads as "" and skips it.
        if ("true".equals(sharedata.getString("clearCache", ""))) {
            gameView.clearCache(true);
            // The flag is reset right away, so the cache is cleared once per request rather than
            // on every launch; commit writes synchronously before loading continues.
            sharedata.edit().putString("clearCache", "false").commit();
        }

        // A null or empty preloadPath means nothing was unpacked locally, so the remote gameUrl is
        // loaded as it is.
        if (preloadPath != null && !preloadPath.isEmpty()) {
            gameView.loadUrl("file://" + preloadPath + "/" + LaunchActivity.getFileDirByUrl(gameUrl) + "index.html");
        } else {
            gameView.loadUrl(gameUrl);
        }

        // The SDK gets onCreate before any other SDK call in this activity.
        SdkApiManager sdk = SdkApiManager.getInstance();
        sdk.onCreate(this);
        gameView.addJavascriptInterface(new GameSdk(), "EdfSdk");
        // Logout results reach the page as the event "logout" with no further native handling.
        sdk.setUserLogoutStateListener(this, new Answer<String>("logout"));
        // Init waits for privacy consent; if consent fails, Answer only reports "privacy" failed
        // and neither init nor login runs.
        sdk.showPrivacyDialog(this, new Answer<String>("privacy") {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // Each override calls super.onSuccess first, so the page hears of a step before
                // the next one starts.
                SdkApiManager.getInstance().initSdk(MainActivity.this, false, new Answer<String>("init") {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        login();
                    }
                });
            }
        });
    }

    private void login() {
        SdkApiManager.getInstance().doLogin(this, new Answer<LoginResult>("login") {
            @Override
            public void onSuccess(LoginResult data) {
                super.onSuccess(data);
                // After login succeeds, changes to real-name status are reported to the page as
                // "realNameChange".
                SdkApiManager.getInstance().realNameInfoChange(MainActivity.this, new Answer<RealNameResult>("realNameChange"));
            }
        });
    }

    /** Hands an SDK answer to the page as window.onSdk(event, ok, data). */
    private class Answer<T> implements IGameCallBack<T> {
        /**
         * The name the page sees as the first argument of window.onSdk.
         */
        private final String event;

        Answer(String event) {
            this.event = event;
        }

        @Override
        public void onSuccess(T data) {
            // A String is passed through as it is; any other result is serialized with Gson, so
            // the page gets JSON text either way.
            toPage(event, true, data instanceof String ? data : new Gson().toJson(data));
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failure reaches the page as the text "code message", for example "-1 timeout",
            // with ok set to false.
            toPage(event, false, code + " " + msg);
        }
    }

    private void toPage(final String event, final boolean ok, final Object data) {
        // Bridge methods and SDK callbacks may run off the main thread, and evaluateJavascript has
        // to run on the UI thread, so each call is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameView != null) {
                    // JSONObject.quote turns both strings into escaped JS string literals; event
                    // "pay", ok false and data "3 cancel" run window.onSdk("pay",false,"3
                    // cancel"). The window.onSdk&& guard makes the call a no-op when the page has
                    // not defined the handler.
                    gameView.evaluateJavascript("window.onSdk&&window.onSdk(" + JSONObject.quote(event) + "," + ok + ","
                            + JSONObject.quote(String.valueOf(data)) + ")", null);
                }
            }
        });
    }

    /** The SDK calls the game page makes during play. */
    public class GameSdk {
        /**
         * SDK calls need the Activity itself, not this inner object, so the outer instance is
         * captured once.
         */
        private final Activity activity = MainActivity.this;

        @JavascriptInterface
        public void login() {
            // Runs the same login chain as startup, including the real-name listener that follows
            // a successful login.
            MainActivity.this.login();
        }

        /** {@code order} is the PreOrderParamBean's JSON. */
        @JavascriptInterface
        public void pay(String order) {
            // The order JSON is parsed on the bridge thread; a body that does not parse throws
            // JsonSyntaxException before doPay is reached.
            SdkApiManager.getInstance().doPay(activity, new Gson().fromJson(order, PayParams.PreOrderParamBean.class),
                    new PayManager.PayCallBackListener() {
                        @Override
                        public void onPayListener(int code, String msg) {
                            // Only code 2 is reported to the page as ok; every other code goes
                            // back with ok false and the text "code message".
                            toPage("pay", code == 2, code + " " + msg);
                        }
                    });
        }

        @JavascriptInterface
        public void userCenter() {
            SdkApiManager.getInstance().showGameUserCenter(activity);
        }

        @JavascriptInterface
        public void customerService() {
            SdkApiManager.getInstance().showCustomerService(activity);
        }

        @JavascriptInterface
        public void logout() {
            SdkApiManager.getInstance().doLogout(activity);
        }

        @JavascriptInterface
        public void bindPhone() {
            SdkApiManager.getInstance().bindPhone(activity, new Answer<BindPhoneResult>("bindPhone"));
        }

        @JavascriptInterface
        public void realName() {
            SdkApiManager.getInstance().gotoRealName(activity, new Answer<RealNameResult>("realName"));
        }

        @JavascriptInterface
        public void queryRealName() {
            SdkApiManager.getInstance().queryRealNameInfo(activity, new Answer<RealNameResult>("queryRealName"));
        }

        @JavascriptInterface
        public void queryRealNameSwitch() {
            SdkApiManager.getInstance().queryRealNameSwitch(activity, new Answer<Boolean>("realNameSwitch"));
        }

        /** {@code roleData} is the UserExtraData's JSON (action, roleId, roleName, roleLevel, ext...). */
        @JavascriptInterface
        public void submitExtraData(String roleData) throws JSONException {
            UserExtraData data = new UserExtraData();
            // A roleData that is not a JSON object throws JSONException here, and submitExtraData
            // is then not called.
            data.parseJson(new JSONObject(roleData));
            SdkApiManager.getInstance().submitExtraData(data);
        }

        @JavascriptInterface
        public String channelSortId() {
            // The only bridge call that returns a value directly to the page; the rest answer
            // later through window.onSdk, if at all.
            return SdkApiManager.getInstance().getChannelSortId(activity);
        }

        @JavascriptInterface
        public void scanQRCode() {
            SdkApiManager.getInstance().scanQRCode(activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkApiManager.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkApiManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the SDK is told first and super runs after, the reverse of the up-side
        // methods.
        SdkApiManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkApiManager.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkApiManager.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkApiManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkApiManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkApiManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** Back leaves the game: the SDK ends the session, then the screen closes. */
    @Override
    public void onBackPressed() {
        // Both overrides replace Answer's methods without calling super, so the page never gets an
        // "exit" event.
        SdkApiManager.getInstance().doExitGame(this, new Answer<String>("exit") {
            @Override
            public void onSuccess(String data) {
                // The screen closes once the SDK answers, whether it succeeded or failed.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden system bars can reappear while a dialog holds focus, so the flags are set again
        // whenever the window gets focus back.
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    @Override
    protected void onDestroy() {
        SdkApiManager.getInstance().onDestroy(this);
        if (gameView != null) {
            gameView.destroy();
        }
        super.onDestroy();
    }

    /** The old variant is the single flag LaunchActivity uses below SDK 19; else sticky immersive. */
    private void hideBottomUIMenu() {
        // IMMERSIVE_STICKY only exists from API 19 (KITKAT), so older devices, and launches that
        // ask for it, use the single-value variant.
        if (useHideBottomUIMenuOld || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
