/*
 * Checks, with EdfApplication as the Robolectric application, what the app's start sets up and
 * what its default uncaught-exception handler does with a crash. The start must hand the
 * application to AccountStore, start the two reporters and track the current activity. A crash
 * must reach the tracker as a crashLog with its stack trace, show a toast and kill the process.
 */
package com.torrevan.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.torrevan.logic.manager.impl.AccountStore;

import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.Device;
import stub.StubServer;
import stub.Tracker;

/** The app's start (the manifest's EdfApplication) and its crash handler. */
@RunWith(RobolectricTestRunner.class)
public class EdfApplicationTest {

    @BeforeClass
    public static void server() throws Exception {
        // @BeforeClass runs before Robolectric creates the application for the test, so the server
        // is already up when the start runs.
        StubServer.start();
    }

    @Test
    public void theStartSetsUpTheSdkAndACrashIsReportedToldAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EdfApplication);
        assertSame(app, AccountStore.getInstance().getBaseContext());
        assertTrue("the reporters started", GDTAction.calls.contains("logAction START_APP"));
        assertEquals("init 4400001 4401", AppLog.calls.get(0));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting up any activity makes it AccountStore's current activity.
        assertSame(game, AccountStore.getCurrentActivity());

        // The handler ends the process with System.exit after its 3 s; here the exit is refused.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is left empty so that every other permission check passes; only exit is
        // refused, with its status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // The handler runs on its own thread, so the test thread can poll the tracker and
            // toast while the handler waits before exiting.
            Thread crashed = new Thread(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
            // The SecurityException from the refused exit ends this thread, and the empty handler
            // keeps it from being reported.
            crashed.setUncaughtExceptionHandler((t, e) -> { });
            crashed.start();
            assertTrue("the crash reaches the tracker", Device.waitFor(() -> Tracker.calls.stream()
                    .flatMap(c -> c.items("crashLog").stream()).anyMatch(c -> c.optString("stackTrace").contains("boom")), 20000));
            assertTrue(Device.waitFor(() -> "程序出现异常，即将退出".equals(ShadowToast.getTextOfLatestToast()), 20000));
            crashed.join(20000);
            // Robolectric records killProcess instead of carrying it out, so the kill can be
            // asserted once the thread has ended.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Restored in finally, so a failed assertion leaves no exit-refusing manager behind
            // for later tests.
            System.setSecurityManager(previous);
        }
    }
}
