/*
 * Checks how the app's cast play delegate picks its client by the installed cast service package.
 * A test installs that package with a given version code, registers a bound service for the V2
 * client's intent where one is wanted, then drives init, startWithUI and release while a recording
 * callback lists the events in order. The two tests differ in the version code and in whether a
 * bind target is registered.
 */
package com.miui.gallery.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.cast.v1.DrariRoCastClientV1;
import com.drariro.sdk.cast.v2.DrariRoCastClientV2;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.service.CastServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrariRoCastPlayDelegateTest {

    /**
     * Installs a package under the cast service's package name with the given long version code
     * into the shadow package manager.
     */
    private static void installCastService(Application app, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.drariro.service";
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Records only init, connected with the device name, disconnected and failure with its code.
     * The other two callbacks record nothing, so the event list stays short and exact.
     */
    private static DrariRoCastCallback recorder(List<String> events) {
        return new DrariRoCastCallback() {
            @Override
            public void onInit() {
                events.add("init");
            }

            @Override
            public void onConnectionChange(int state, DrariRoDevice device, int reason) {
            }

            @Override
            public void onConnected(DrariRoDevice device, int reason) {
                events.add("connected " + device.getName());
            }

            @Override
            public void onDisconnected(DrariRoDevice device, int reason) {
                events.add("disconnected");
            }

            @Override
            public void onFailure(int what, int extra) {
                events.add("failure " + what);
            }

            @Override
            public void onPrivateProtectChange(int state, int reason) {
            }
        };
    }

    /** The app's cast delegate picks the V2 client for a current cast service and casts through it. */
    @Test
    public void castsThroughTheCurrentCastService() {
        Application app = RuntimeEnvironment.getApplication();
        // Version code 12040501, one above the other test's, leads to the V2 client.
        installCastService(app, 12040501L);
        // Binding the V2 client's intent in the cast service package reaches CastServiceStandIn,
        // so the delegate connects without a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drariro.sdk.cast.v2.client").setPackage("com.drariro.service"),
                new ComponentName("com.drariro.service", "com.drariro.service.CastService"),
                new CastServiceStandIn());
        List<String> events = new ArrayList<>();

        DrariRoCastPlayDelegate delegate = new DrariRoCastPlayDelegate(app);
        assertTrue(delegate.mCastClient.mClientImpl instanceof DrariRoCastClientV2);
        // The service connection's callback arrives through the main looper, so it is idled after
        // init returns 0.
        assertEquals(0, delegate.init(recorder(events)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, delegate.startWithUI(0));
        // The connected device is the service's SCREEN device, matched by name.
        assertEquals(CastServiceStandIn.SCREEN.getName(), delegate.getConnectDrariRoDevice().getName());
        delegate.release();

        // The full event list: init, then one connected event with the screen's name. No
        // disconnected event was recorded after release.
        assertEquals(List.of("init", "connected " + CastServiceStandIn.SCREEN.getName()), events);
    }

    /** An older cast service gets the V1 client, which reaches no service. */
    @Test
    public void anOlderCastServiceIsNotReached() {
        Application app = RuntimeEnvironment.getApplication();
        // Version code 12040500, with no bind target registered.
        installCastService(app, 12040500L);
        List<String> events = new ArrayList<>();

        DrariRoCastPlayDelegate delegate = new DrariRoCastPlayDelegate(app);
        assertTrue(delegate.mCastClient.mClientImpl instanceof DrariRoCastClientV1);
        // Both init and startWithUI return -2, no device is connected, and the callback never
        // fires.
        assertEquals(-2, delegate.init(recorder(events)));
        assertEquals(-2, delegate.startWithUI(0));
        assertNull(delegate.getConnectDrariRoDevice());
        assertTrue(events.isEmpty());
    }
}
