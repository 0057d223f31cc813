package com.tormevex.monster_bt_shenghedachen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Game screen that LaunchActivity starts. The game ran on the Egret runtime, which is not part of
 * this project: a WebView stands in for it and loads the unzipped index.html from preloadPath, or
 * gameUrl when the game runs remotely.
 */
public class MainActivity extends Activity {

    private WebView gameView;
    private boolean useHideBottomUIMenuOld = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String preloadPath = getIntent().getStringExtra("preloadPath");
        String gameUrl = getIntent().getStringExtra("gameUrl");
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
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        if ("true".equals(sharedata.getString("clearCache", ""))) {
            gameView.clearCache(true);
            sharedata.edit().putString("clearCache", "false").commit();
        }

        if (preloadPath != null && !preloadPath.isEmpty()) {
            gameView.loadUrl("file://" + preloadPath + "/" + LaunchActivity.getFileDirByUrl(gameUrl) + "index.html");
        } else {
            gameView.loadUrl(gameUrl);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    @Override
    protected void onDestroy() {
        if (gameView != null) {
            gameView.destroy();
        }
        super.onDestroy();
    }

    /** The old variant is the single flag LaunchActivity uses below SDK 19; else sticky immersive. */
    private void hideBottomUIMenu() {
        if (useHideBottomUIMenuOld || Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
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
