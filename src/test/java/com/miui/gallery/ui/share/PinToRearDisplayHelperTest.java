/*
 * Marks the sub screen package as installed and binds its service component to a test service
 * object. PinToRearDisplayHelper is then run through init, pinImage and release. pinImage returns
 * false until ro.config.flip_device is set to 1 and init runs again. After that the image reaches
 * the service, and after release the next pin returns false.
 */
package com.miui.gallery.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.subscreencenter.service.SubScreenServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinToRearDisplayHelperTest {

    /** On a flip phone an image is pinned to the rear display through the sub screen service; elsewhere nothing binds. */
    @Test
    public void pinsAnImageToTheRearDisplayOfAFlipPhone() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.xiaomi.subscreencenter";
        shadowOf(app.getPackageManager()).installPackage(info);
        SubScreenServiceStandIn subScreen = new SubScreenServiceStandIn();
        // Any bind to this component hands back subScreen, which records the images shown and the
        // ids pinned.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.subscreencenter", "com.xiaomi.subscreencenter.service.SubScreenService"),
                subScreen);
        Uri image = Uri.parse("content://media/external/images/media/7");
        PinToRearDisplayHelper helper = PinToRearDisplayHelper.getInstance();

        helper.init();
        // Idling the main looper lets the bind that init started complete before pinning.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.pinImage(image));

        // Once the property changes, init runs again and the looper is idled before the next pin.
        ShadowSystemProperties.override("ro.config.flip_device", "1");
        helper.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.pinImage(image));
        assertEquals(List.of(image), subScreen.shownImages());
        // The image is shown once and pinned with id 1.
        assertEquals(List.of(1), subScreen.pinnedIds());
        helper.release();
        assertFalse(helper.pinImage(image));
    }
}
