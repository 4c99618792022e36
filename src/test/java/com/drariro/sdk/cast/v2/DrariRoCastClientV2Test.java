/*
 * Binds DrariRoCastClientV2 to a cast service that Robolectric returns for the client's bind
 * intent. It checks the client's return codes through connect, loss and release.
 */
package com.drariro.sdk.cast.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.service.CastServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrariRoCastClientV2Test {

    /**
     * The client's calls answer "no service" (-2) until the cast service is connected; a lost service is told to
     * the app as a failure -2 and the calls answer -2 again, without a second bind, until the client is released
     * and started again.
     */
    @Test
    public void aLostServiceIsToldAndTheClientBindsAgainAfterRelease() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.drariro.service", "com.drariro.service.CastService");
        // A bind for this action in this package yields the given component and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.drariro.sdk.cast.v2.client.public").setPackage("com.drariro.service"),
                service, new CastServiceStandIn());
        List<Integer> failures = new ArrayList<>();
        DrariRoCastCallback callback = new DrariRoCastCallback() {
            @Override
            public void onInit() {
            }

            @Override
            public void onConnectionChange(int state, DrariRoDevice device, int reason) {
            }

            @Override
            public void onConnected(DrariRoDevice device, int reason) {
            }

            @Override
            public void onDisconnected(DrariRoDevice device, int reason) {
            }

            @Override
            public void onFailure(int what, int extra) {
                failures.add(what);
            }

            @Override
            public void onPrivateProtectChange(int state, int reason) {
            }
        };
        DrariRoCastClientV2 client = new DrariRoCastClientV2(app, false, app.getPackageName());
        assertEquals(-2, client.startWithUI(0));
        assertEquals(0, client.init(callback));
        // Lets the posted service connection run, so the following call finds the service
        // connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, client.startWithUI(0));

        // Calls the client's own connection as the system would when the service goes away; the
        // callback hears failure -2 at once.
        client.mConnection.onServiceDisconnected(service);
        assertEquals(List.of(-2), failures);
        assertEquals(-2, client.startWithUI(0));
        assertEquals(-2, client.init(callback));

        // release clears the lost state, so the next init answers 0 and binds anew.
        client.release();
        assertEquals(0, client.init(callback));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, client.startWithUI(0));
        client.release();
    }
}
