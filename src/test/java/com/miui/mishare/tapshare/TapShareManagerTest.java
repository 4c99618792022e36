/*
 * Drives a tap-share round trip under Robolectric. The share service's component is mapped to a
 * local service object, and an app callback is registered through the singleton manager. A
 * simulated tap makes that callback send two image uris, and the test checks that they and the
 * receive action reach the service. It then checks that unregistering with another callback is
 * refused and that the registered one is removed on both sides. Binding and callbacks finish
 * asynchronously, so each step waits through idleUntil.
 */
package com.miui.mishare.tapshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.miui.mishare.connectivity.TapShareSdkServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TapShareManagerTest {

    /** A registered app is asked for its data on a tap and its uris reach the share service. */
    @Test
    public void tapSendsTheAppsUrisToTheShareService() throws Exception {
        TapShareSdkServiceStandIn service = new TapShareSdkServiceStandIn();
        // Any bindService to this component gets this object's binder, so the manager's
        // registration talks to it directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.miui.mishare.connectivity", "com.miui.mishare.connectivity.TapShareSdkService"), service);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Uri> photos = List.of(Uri.parse("content://media/external/images/media/7"),
                Uri.parse("content://media/external/images/media/8"));
        TapShareManager.TapShareSendCallback app = new TapShareManager.TapShareSendCallback() {
            @Override
            public boolean onTapShareSend(TapShareDataHandler dataHandler) {
                dataHandler.sendByUris(photos, new TapShareSendBean.Builder().setReceiveAction("view").build());
                return true;
            }

            @Override
            public void onTapShareCancel(TapShareDataHandler dataHandler) {
            }
        };
        TapShareManager manager = TapShareManager.getInstance();

        // A return of 0 means registered, but the service only sees the callback after the main
        // looper has run the bind, hence the wait.
        assertEquals(0, manager.registerSendCallback(activity, app));
        idleUntil(() -> service.registeredCallback != null);
        assertEquals(activity.getPackageName(), service.registeredPackage);

        // An empty Bundle is enough for the tap, since the callback above sends its fixed list
        // whatever the handler carries.
        service.tap(new Bundle());
        idleUntil(() -> {
            // The size is read under the list's own lock because the list may still be filling
            // while the main looper is idled.
            synchronized (service.sentUris) {
                return service.sentUris.size() == 2;
            }
        });
        assertEquals(photos, service.sentUris);
        assertEquals("view", service.sentBean.mReceiveAction);

        // Only the callback that registered may unregister.
        assertEquals(2, manager.unregisterSendCallback(activity, new TapShareManager.TapShareSendCallback() {
            @Override
            public boolean onTapShareSend(TapShareDataHandler dataHandler) {
                return false;
            }

            @Override
            public void onTapShareCancel(TapShareDataHandler dataHandler) {
            }
        }));
        // Unregistering the callback that did register returns 0; the service drops its callback
        // asynchronously, so the wait comes before the manager's field is checked for null.
        assertEquals(0, manager.unregisterSendCallback(activity, app));
        idleUntil(() -> service.registeredCallback == null);
        assertNull(manager.mTapShareSendCallback);
    }

    /**
     * Polls the condition, idling the main looper and sleeping 10 ms between checks, and fails
     * with "timed out" once 10 seconds pass; a condition already true returns at once without
     * idling.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
