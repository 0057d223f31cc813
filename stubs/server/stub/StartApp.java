package stub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (not part of the app): the stand-in server, the application from
 * the manifest, the launcher activity, and each activity, dialog and toast that follows, printed
 * and saved as target/screens/NN-name.png. It stops after -Drun.idle seconds (default 10) with
 * nothing new. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class StartApp {

    private int step;

    @Test
    public void run() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        print("application " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(launch);

        long idle = Long.getLong("run.idle", 10) * 1000;
        Dialog shownDialog = null;
        Toast shownToast = null;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < idle) {
            Device.waitFor(() -> false, 100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ComponentName c = next.getComponent();
                if (c != null) {
                    current = open(next);
                } else {
                    print("intent " + next.getAction() + " " + next.getData());
                }
                last = System.currentTimeMillis();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                print("dialog " + dialog.getClass().getName() + " over " + current.getClass().getSimpleName());
                shot(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
                last = System.currentTimeMillis();
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != shownToast) {
                shownToast = toast;
                print("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                last = System.currentTimeMillis();
            }
        }
        print("nothing new for " + idle / 1000 + " s; " + current.getClass().getSimpleName() + " is on screen");
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print("activity " + type.getName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        Device.waitFor(() -> false, 200);
        shot(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    private void shot(android.view.View view, String name) throws Exception {
        print("  screen " + Device.shot(view, String.format("%02d-%s", step, name)));
    }

    private void print(String line) {
        System.out.println("[app] " + String.format("%02d ", ++step) + line);
    }
}
