/*
 * Checks the permission activity that the system photo picker launches. Both tests first grant
 * every external storage permission the gallery asks for, so that only the network agreement
 * stands between the activity's start and its finish. One test accepts the agreement dialog and
 * reads the activity's result code and intent. The other stores the agreement beforehand and
 * expects the activity to finish at once.
 */
package com.miui.gallery.provider.mediastorepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.preference.BaseGalleryPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The system photo picker's permission page: agreeing to the network agreements answers 273 with the intent. */
@RunWith(RobolectricTestRunner.class)
public class PickerMediaStorePermissionActivityTest {

    @Test
    public void agreeingAnswersTheCallingIntentWithItsClipData() {
        for (com.miui.gallery.permission.core.Permission permission
                : com.miui.gallery.permission.core.PermissionUtils.getExternalStoragePermission()) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(permission.mName);
        }
        Intent intent = new Intent("android.provider.action.PICK_IMAGES");
        // The read-grant flag is set on the calling intent so the result can later be checked for
        // not carrying it over.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PickerMediaStorePermissionActivity activity = Robolectric.buildActivity(
                PickerMediaStorePermissionActivity.class, intent).setup().get();
        // Runs the queued main-looper work, so any dialog shown from posted work is up before it
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog agreements = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the agreements are due on a first start", agreements);
        // Clicking the positive button accepts the agreements; the looper is idled again so the
        // work that follows the click runs.
        agreements.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // 273 is the result code the activity sets on this path, read back through the shadow.
        assertEquals(273, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent has the read-grant flag cleared even though the calling intent had it.
        // It still carries clip data.
        assertEquals(0, result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertNotNull(result.getClipData());
        // Accepting also stores the network agreement in the gallery preferences.
        assertTrue(BaseGalleryPreferences.CTA.canConnectNetwork());
    }

    @Test
    public void anAgreementGivenBeforeFinishesThePage() {
        for (com.miui.gallery.permission.core.Permission permission
                : com.miui.gallery.permission.core.PermissionUtils.getExternalStoragePermission()) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(permission.mName);
        }
        // With the agreement already stored, no dialog is due, so the activity is expected to
        // finish without any click.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        PickerMediaStorePermissionActivity activity = Robolectric.buildActivity(PickerMediaStorePermissionActivity.class,
                new Intent("android.provider.action.PICK_IMAGES")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
