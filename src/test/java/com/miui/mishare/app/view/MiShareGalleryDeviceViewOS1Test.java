/*
 * Feeds MiShareGalleryDeviceViewOS1 devices built from RemoteDevice extras bundles, and checks
 * which drawable resources, colors and visibilities the tile's views end up with. Robolectric's
 * drawable shadow reports the resource a drawable was created from, and each icon is compared
 * through it. One tile is reused for three devices in turn, so each check also shows what a later
 * device changes on the same views.
 */
package com.miui.mishare.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.miui.mishare.R;
import com.miui.mishare.RemoteDevice;
import com.miui.mishare.app.model2.MiShareDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiShareGalleryDeviceViewOS1Test {

    private static MiShareDevice device(Bundle extras) {
        // The device id is derived from the bundle's hash code; the tests never compare it.
        return new MiShareDevice(new RemoteDevice("device-" + extras.hashCode(), extras));
    }

    private static int resId(Drawable drawable) {
        // Returns the resource id the drawable was created from, as recorded by Robolectric.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A found phone is drawn by its brand's machine code; a same-account iPhone by its model, with the "my Apple" logo. */
    @Test
    public void drawsADeviceByItsBrandAndKind() {
        Application app = RuntimeEnvironment.getApplication();
        MiShareGalleryDeviceViewOS1 tile = new MiShareGalleryDeviceViewOS1(app);

        Bundle vivo = new Bundle();
        // mc 25 with a model is expected to give the vivo background, logo and progress color, the
        // phone type icon, and the model text.
        vivo.putInt("mc", 25);
        vivo.putString("model", "X100");
        tile.setDeviceStatus(device(vivo));
        assertEquals(R.drawable.bg_scanned_device_vivo, resId(tile.mDeviceIcon.getBackground()));
        assertEquals(R.drawable.icon_logo_vivo, resId(tile.mLogoIv.getDrawable()));
        assertEquals(R.drawable.ic_device_phone, resId(tile.mDeviceType.getDrawable()));
        assertEquals(app.getColor(R.color.bg_device_vivo), tile.mProgressBar.progressColor);
        assertEquals("X100", tile.mDeviceModelNameTv.getText().toString());
        assertEquals(View.GONE, tile.mDeviceGlobal.getVisibility());

        Bundle iPhone = new Bundle();
        // An is_global device with a model and no mc is expected to use the global background and
        // the my Apple logo, with the type icon still visible.
        iPhone.putBoolean("is_global", true);
        iPhone.putString("model", "iPhone 15");
        tile.setDeviceStatus(device(iPhone));
        assertEquals(R.drawable.bg_scanned_device_global, resId(tile.mDeviceIcon.getBackground()));
        assertEquals(R.drawable.icon_logo_my_apple, resId(tile.mLogoIv.getDrawable()));
        assertEquals(View.VISIBLE, tile.mDeviceType.getVisibility());
        assertEquals(View.GONE, tile.mDeviceGlobal.getVisibility());

        Bundle pc = new Bundle();
        pc.putBoolean("is_global", true);
        // A global device with sgnt 2 is expected to show the PC icon in mDeviceGlobal and hide
        // the logo view.
        pc.putInt("sgnt", 2);
        tile.setDeviceStatus(device(pc));
        assertEquals(R.drawable.ic_global_device_pc, resId(tile.mDeviceGlobal.getDrawable()));
        assertEquals(View.VISIBLE, tile.mDeviceGlobal.getVisibility());
        assertEquals(View.GONE, tile.mLogoView.getVisibility());
    }

    /** A device being sent to shows the ring; a finished send shows the success mark in place of the device. */
    @Test
    public void showsSendingAndThenSuccess() {
        MiShareGalleryDeviceViewOS1 tile = new MiShareGalleryDeviceViewOS1(RuntimeEnvironment.getApplication());
        Bundle extras = new Bundle();
        extras.putInt("mc", 11);
        MiShareDevice realme = device(extras);
        // Status 5 is the value the transfer test sees once a send has gone out; here it is
        // expected to show the progress ring.
        realme.deviceStatus = 5;

        tile.setDeviceStatus(realme);
        assertEquals(R.drawable.icon_logo_realme, resId(tile.mLogoIv.getDrawable()));
        assertEquals(View.VISIBLE, tile.mProgressBar.getVisibility());

        // updateSuccessStatus is called on the tile directly, without changing the device's
        // status.
        tile.updateSuccessStatus();
        assertEquals(R.drawable.ic_device_success, resId(tile.mStatusIv.getDrawable()));
        assertEquals(View.VISIBLE, tile.mStatusIv.getVisibility());
        assertEquals(View.GONE, tile.mDeviceType.getVisibility());
        assertEquals(View.GONE, tile.mLogoView.getVisibility());
    }
}
