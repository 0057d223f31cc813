/*
 * Drives LaunchActivity under Robolectric against stub hosts and checks what it hands on to
 * MainActivity. Each test resets the ResHost stub, prepares the storage or preferences it needs,
 * then calls launch(), which waits for the MainActivity start and returns its Intent. Assertions
 * read that Intent's extras, the "data" preferences, the unzipped files and the requests ResHost
 * recorded. gameView then builds MainActivity from the same Intent to see which URL its WebView
 * loaded or whether its cache was cleared.
 */
package com.tormevex.monster_bt_shenghedachen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Device;
import stub.ResHost;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Remote folder of the game; the tests expect gameUrl to be this folder plus "index.html",
     * with or without a download.
     */
    private static final String FOLDER = "https://res.example/monster_bt_shenghedachen_android_a/";

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // One stub server for the whole class; setUp only resets its state.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ResHost's fields are static and outlive a test, so each test starts with no recorded
        // requests, no forced failures and remote version "7"; tests that need other values set
        // them after this.
        ResHost.requests.clear();
        ResHost.failures = 0;
        ResHost.version = "7";
        ResHost.clearCacheVersion = "";
    }

    private Intent launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // getNextStartedActivity consumes the started Intent, so each call to launch() must match
        // exactly one MainActivity start.
        assertTrue("MainActivity started", Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static WebView gameView(Intent intent) {
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Takes the first child of the content frame as the game's WebView; the cast fails if
        // MainActivity puts anything else there first.
        return (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The folder that the game's zip is saved and unzipped in. */
    private File gameFolder() {
        // Uses external files when storage is mounted, otherwise internal files, under a path made
        // of the URL's scheme, host and folder.
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? app.getExternalFilesDir(null) : app.getFilesDir();
        return new File(base, "https/res.example/monster_bt_shenghedachen_android_a");
    }

    private long fetches(String name) {
        // Matches by suffix, so ".zip" counts a request for any zip.
        return ResHost.requests.stream().filter(p -> p.endsWith(name)).count();
    }

    @Test
    public void newVersionDownloadsUnzipsAndOpensTheGame() throws Exception {
        // A zip left by a download that broke off is replaced, not added to.
        gameFolder().mkdirs();
        // A stale res.zip stands for an interrupted download; the test later expects the unzip to
        // succeed and the zip to be gone.
        Files.write(new File(gameFolder(), "res.zip").toPath(), "partial download".getBytes("UTF-8"));

        Intent intent = launch();

        String preload = intent.getStringExtra("preloadPath");
        File index = new File(preload + "/https/res.example/monster_bt_shenghedachen_android_a/index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("Game loaded"));
        assertFalse("the zip is removed after unzipping", new File(index.getParentFile(), "res.zip").exists());
        assertTrue(intent.getBooleanExtra("hasUpdate", false));
        assertEquals(FOLDER + "index.html", intent.getStringExtra("gameUrl"));
        assertFalse(intent.getBooleanExtra("useHideBottomUIMenuOld", true));
        assertEquals("7", app.getSharedPreferences("data", 0).getString("res_version", ""));
        // Version "7" from setUp names the zip, and it must be fetched exactly once.
        assertEquals(1, fetches("res.7.zip"));

        assertEquals("file://" + index.getPath(), shadowOf(gameView(intent)).getLastLoadedUrl());
    }

    @Test
    public void savedVersionWithIndexSkipsTheDownload() throws Exception {
        File folder = gameFolder();
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(), "old".getBytes("UTF-8"));
        // A stored version equal to the remote one, together with an existing index.html, means
        // nothing needs downloading.
        app.getSharedPreferences("data", 0).edit().putString("res_version", "7").commit();

        Intent intent = launch();

        assertFalse(intent.getBooleanExtra("hasUpdate", true));
        assertEquals(0, fetches(".zip"));
    }

    @Test
    public void versionZeroOpensTheRemoteGame() {
        // With remote version "0" no zip is fetched, preloadPath is empty and the game loads the
        // remote URL directly.
        ResHost.version = "0";

        Intent intent = launch();

        assertEquals("", intent.getStringExtra("preloadPath"));
        assertEquals(0, fetches(".zip"));
        assertEquals(FOLDER + "index.html", shadowOf(gameView(intent)).getLastLoadedUrl());
    }

    @Test
    public void eachFailedFetchIsRetriedOnce() {
        ResHost.failures = 3;

        launch();
        // The condition never holds, so this simply waits the full second for retries to finish
        // before counting.
        Device.waitFor(() -> false, 1000);

        // Three forced failures lead to exactly four requests for the version file.
        assertEquals(4, fetches("res_version.json"));
    }

    @Test
    public void newClearCacheVersionClearsTheGameCacheOnce() {
        ResHost.clearCacheVersion = "6";

        Intent intent = launch();
        SharedPreferences data = app.getSharedPreferences("data", 0);
        // LaunchActivity stores the flag as the string "true"; MainActivity clears the WebView
        // cache and writes "false", so a later start does not clear it again.
        assertEquals("true", data.getString("clearCache", ""));

        assertTrue(shadowOf(gameView(intent)).wasClearCacheCalled());
        assertEquals("false", data.getString("clearCache", ""));
    }
}
