/*
 * A SecurityManager that lets every permission check pass but throws on exit is installed around
 * the delivery. Any throwable is then searched along its cause chain for the exit status, and the
 * previous manager is put back in finally. AndroidContext must return the application both before
 * and after the broadcast, so handling it does not swap the app context.
 */
package com.miui.gallery.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage receiver, reached as Android reaches it: the manifest's filter resolves a mount broadcast to it,
 * and it is made and handed the broadcast.
 * It ends the process, so the exit is caught here instead of ending the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageChangeReceiverTest {

    /**
     * Carries the status passed to exit, thrown as a SecurityException just as a refused exit
     * would be.
     */
    private static final class ExitCaught extends SecurityException {
        final int status;

        ExitCaught(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void mountBroadcastEndsTheProcessAndKeepsTheAppContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AndroidContext.sGetAndroidContext());

        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overloads do nothing, so installing this manager blocks nothing
        // except the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here keeps exit from ending the JVM; the exception unwinds back through
                // onReceive or the looper task instead.
                throw new ExitCaught(status);
            }
        });
        ExitCaught exit = null;
        try {
            // setPackage limits resolution to this app's manifest, so exactly one receiver is
            // expected.
            Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/emulated/0"))
                    .setPackage(app.getPackageName());
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(mounted, 0);
            assertEquals(1, receivers.size());
            // The receiver is created from its resolved class name through the no-argument
            // constructor, not referenced directly.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, mounted);
            // Runs anything onReceive posted to the main looper, in case the exit happens there
            // instead of inline.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            // Reflection or the looper may wrap the exit exception, so the whole cause chain is
            // walked; any throwable without it is rethrown.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof ExitCaught) {
                    exit = (ExitCaught) c;
                }
            }
            if (exit == null) {
                throw t;
            }
        } finally {
            // Restoring in finally keeps a failing test from leaving exit blocked for the rest of
            // the run.
            System.setSecurityManager(before);
        }
        // -1 marks that no exit was caught, so that case fails with a value distinct from any real
        // status.
        assertEquals("the receiver ends the process", 0, exit == null ? -1 : exit.status);
        assertSame(app, AndroidContext.sGetAndroidContext());
    }
}
