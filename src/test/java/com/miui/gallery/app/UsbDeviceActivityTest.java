/*
 * The USB attach intent is resolved against the app's manifest and must match UsbDeviceActivity
 * alone. That activity is created with the resolved intent, and it must start Gallery with the
 * new-task and clear-top flags and be finishing.
 */
package com.miui.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A camera attached over USB: the system's attach intent reaches UsbDeviceActivity, which opens the gallery. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceActivityTest {

    @Test
    public void usbAttachOpensGalleryOnClearedTaskAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app.getPackageName());
        // setPackage confines the query to this app's activities.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(attached, 0);
        assertEquals(1, handlers.size());
        assertEquals(UsbDeviceActivity.class.getName(), handlers.get(0).activityInfo.name);

        // Setting the resolved class name gives the activity the same explicit intent the system
        // would hand it.
        attached.setClassName(app, handlers.get(0).activityInfo.name);
        ActivityController<UsbDeviceActivity> controller = Robolectric.buildActivity(UsbDeviceActivity.class, attached);
        // Only create() runs, so the Gallery launch and the finish must both happen in onCreate.
        UsbDeviceActivity activity = controller.create().get();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking requires both flags to be set while letting any other flags pass.
        assertEquals(flags, started.getFlags() & flags);
        assertTrue(activity.isFinishing());
        // Destroys the activity so its lifecycle ends inside the test.
        controller.destroy();
    }
}
