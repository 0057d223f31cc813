/*
 * Drives the QR scanner from a logged-in MainActivity: the game's scanQRCode opens
 * CaptureActivity, PhoneCamera feeds it frames, and the scanned PC login and pay codes lead to
 * QrCodeConfirmActivity and the cashier. setUp logs in as a tourist through
 * LoginContainerActivity, so each test starts with AppState holding a token and user id; tearDown
 * closes any scanner and clears the session. Started activities are caught through the
 * application's shadow, and open builds each one from its own intent so every later screen runs
 * its real code. The other tests cover refused codes, images picked from a gallery while the
 * camera is paused, and the camera-permission request.
 */
package com.torrevan.logic.google.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torrevan.baselib.utils.DBHelper;
import com.torrevan.baselib.utils.GetResUtils;
import com.torrevan.logic.configs.AppState;
import com.torrevan.logic.login.ui.activity.LoginContainerActivity;
import com.torrevan.logic.login.ui.activity.WebManagerCenterActivity;
import com.torrevan.logic.manager.SdkApiManager;
import com.tormevex.monster_bt_shenghedachen.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;
import stub.AntiAddiction;
import stub.Device;
import stub.PcScan;
import stub.PhoneCamera;
import stub.StubServer;
import stub.Users;

/** The game's scanQRCode: the PC's login and pay codes through the camera, from MainActivity after a login. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private Application app;
    private MainActivity game;
    /**
     * The tourist's id from the setUp login, used to build pay codes and the expected account
     * name.
     */
    private long userId;
    /**
     * The open scanner's controller, kept so that close can pause, stop and destroy it; null when
     * no scanner is open.
     */
    private ActivityController<CaptureActivity> scanner;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears stored accounts so that the login starts from none.
        DBHelper.getDatabaseInstance(app).deleteAllAccounts();
        // Switched off for these tests and back on in tearDown.
        Accounts.forceAgreementAlert = false;
        PhoneCamera.speaker();
        // MainActivity is started with a gameUrl extra, and its setup leads to the login screen
        // opened next.
        game = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("gameUrl", "https://res.example/monster_bt_shenghedachen_android_a/index.html")).setup().get();
        LoginContainerActivity login = open(LoginContainerActivity.class).get();
        ((CheckBox) login.findViewById(GetResUtils.getId(login, "login_agreement_cbx"))).setChecked(true);
        ViewGroup methods = login.findViewById(GetResUtils.getId(login, "login_methods_ll"));
        // Login methods are found by their label, and the one reading 游客 is the tourist login.
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (((TextView) methods.getChildAt(i)).getText().toString().equals("游客")) {
                methods.getChildAt(i).performClick();
            }
        }
        // The login completes asynchronously, so the test waits up to 20 s for AppState to hold a
        // token.
        assertTrue("logged in", Device.waitFor(() -> !AppState.userToken.isEmpty(), 20000));
        userId = AppState.userId;
    }

    @After
    public void tearDown() {
        close();
        AppState.clearSession();
        Accounts.forceAgreementAlert = true;
    }

    /**
     * Waits up to 20 s for an activity start, checks its class, then takes the intent off the
     * queue and builds the activity through setup with that exact intent.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        assertTrue(type.getSimpleName() + " started",
                Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The game asks for a scan and the scanner's preview surface is made. */
    private CaptureActivity scan() {
        // With the camera permission already granted, scanQRCode starts CaptureActivity, which
        // open then builds.
        SdkApiManager.getInstance().scanQRCode(game);
        scanner = open(CaptureActivity.class);
        // Frames are fed only after this call, once the preview surface exists.
        PhoneCamera.surfacesCreated(scanner.get());
        return scanner.get();
    }

    /** The scanner leaves the screen as the system would after finish(). */
    private void close() {
        // Runs pause, stop and destroy in the order the system uses after finish; it does nothing
        // when no scanner is open, so tearDown can always call it.
        if (scanner != null) {
            scanner.pause().stop().destroy();
            scanner = null;
        }
    }

    /**
     * Expected toasts and labels come from string resources looked up by name.
     */
    private String text(String name) {
        return GetResUtils.getString(app, name);
    }

    @Test
    public void scanLoginIsConfirmedAndScanPayOpensTheCashier() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scan();
        String login = PcScan.loginCode(app.getPackageName());
        // Frames without a code are passed over until the code comes into view.
        assertFalse(PhoneCamera.hold(null, () -> shadowOf(app).peekNextStartedActivity() != null, 300));
        // The login code is held in view for up to 20 s, until an activity start is recorded.
        assertTrue(PhoneCamera.hold(login, () -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        QrCodeConfirmActivity confirm = open(QrCodeConfirmActivity.class).get();
        // Reading the code alone moves it to SUCCESS and binds it to the logged-in user; the
        // confirm screen does the rest.
        assertEquals("SUCCESS", PcScan.code(login).state);
        assertEquals(userId, PcScan.code(login).userId);
        // The scanner finishes itself once a code is read, and close then tears it down.
        assertTrue(scanner.get().isFinishing());
        close();
        TextView content = confirm.findViewById(GetResUtils.getId(confirm, "scanner_confirm_content"));
        // A tourist is named by the tourist label plus the last four digits of the id; for
        // example, id 123456 gives the label followed by 3456.
        String tourist = text("tourist") + String.valueOf(userId).substring(String.valueOf(userId).length() - 4);
        assertTrue(content.getText().toString(), content.getText().toString().contains(tourist));

        // Confirming moves the code to CONFIRM and shows the success toast with the same name.
        confirm.findViewById(GetResUtils.getId(confirm, "scanner_confirm_btn")).performClick();
        assertTrue(Device.waitFor(confirm::isFinishing, 20000));
        assertEquals("CONFIRM", PcScan.code(login).state);
        assertEquals(String.format(text("edf_qrcodescan_login_success"), tourist), ShadowToast.getTextOfLatestToast());

        // An adult with a verified real name may pay.
        assertTrue(AntiAddiction.verify(Users.byId(userId), "张三", "110101199001011234"));
        // A second scan opens a new scanner, since close left none behind.
        scan();
        String pay = PcScan.payCode(app.getPackageName(), userId, 6);
        assertTrue(PhoneCamera.hold(pay, () -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        WebManagerCenterActivity cashier = open(WebManagerCenterActivity.class).get();
        assertEquals("SUCCESS", PcScan.code(pay).state);
        // A pay code opens the cashier with isPay set to true, and the code's uuid becomes
        // AppState's last order id.
        assertTrue(cashier.getIntent().getBooleanExtra("isPay", false));
        assertEquals(PcScan.code(pay).uuid, AppState.lastOrderId);
    }

    @Test
    public void codesOfAnotherGameOrAnotherUserAreRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity screen = scan();
        String other = PcScan.loginCode("com.example.othergame");
        // A login code for another package shows the different-game toast, leaves the code NEW and
        // keeps the scanner running.
        assertTrue(PhoneCamera.hold(other, () -> text("edf_qrcodescan_game_different").equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("NEW", PcScan.code(other).state);
        assertFalse(screen.isFinishing());

        // A pay code for this game but for a different user id.
        String stranger = PcScan.payCode(app.getPackageName(), userId + 1, 6);
        // The scanner reads again 3 s after a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This time the scanner finishes, shows the different-user toast, leaves the code NEW and
        // starts no activity.
        assertTrue(PhoneCamera.hold(stranger, screen::isFinishing, 20000));
        assertEquals(text("edf_qrcodescan_userid_different"), ShadowToast.getTextOfLatestToast());
        assertEquals("NEW", PcScan.code(stranger).state);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** The phone's gallery: an image's URI path is its file's path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // pick builds the URI from the authority plus the file's path, so a file at
            // /cache/picked1.png comes back as /cache/picked1.png.
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Hands the scanner a gallery image holding {@code code} (none: a blank one), as the picker would. */
    private void pick(CaptureActivity screen, String code) throws Exception {
        // Uses a blank 200 by 200 matrix when code is null and the encoded QR code otherwise; set
        // bits are painted black and clear bits white.
        BitMatrix matrix = code == null ? new BitMatrix(200) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The image is written as a PNG under the app's cache dir, then handed back as the
        // picker's result with request code 100 and RESULT_OK.
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        ImageIO.write(image, "png", file);
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test" + file.getPath())));
    }

    @Test
    public void aPickedImageIsReadOrItsFailureToldWhileTheCameraIsClosed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity screen = scan();
        // Registered under the authority that pick uses, so the scanner's query reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // Over the picker the scanner is paused: its camera and handler are gone.
        scanner.pause();

        // A blank image cannot be decoded, so the failure toast appears, the progress dialog
        // closes and the scanner stays open.
        pick(screen, null);
        assertTrue(Device.waitFor(() -> "Scan failed!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());

        // A readable code finishes the scanner with SCAN_RESULT_CODE and the text under
        // SCAN_RESULT_KEY.
        pick(screen, "picked text");
        assertTrue(Device.waitFor(screen::isFinishing, 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(CaptureActivity.SCAN_RESULT_CODE, shadowOf(screen).getResultCode());
        assertEquals("picked text", shadowOf(screen).getResultIntent().getStringExtra(CaptureActivity.SCAN_RESULT_KEY));
        // The scanner is already paused, so only stop and destroy remain; clearing the field stops
        // close from pausing it again in tearDown.
        scanner.stop().destroy();
        scanner = null;
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAndAGrantOpensTheScanner() {
        // Without the permission, scanQRCode requests it with code 100 instead of starting the
        // scanner; Robolectric records the request as a started activity, which is taken off the
        // queue here.
        SdkApiManager.getInstance().scanQRCode(game);
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // A denied camera permission starts nothing.
        game.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The grant is made real in the shadow and reported to the game, and only then does the
        // scanner start; the denied phone-state permission does not block it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNotNull(open(CaptureActivity.class));
    }
}
