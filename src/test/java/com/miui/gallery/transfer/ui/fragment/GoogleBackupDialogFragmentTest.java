/*
 * Drives the backup helper's storage-upgrade hand-over from a bare activity and checks the dialog
 * that appears. The test calls jumpToUpgradeStorage, then idles the main looper until a dialog
 * fragment tagged gp_backup has a dialog whose title view shows the expected text. It then reads
 * the message and the icon from that same dialog window. tearDown clears the static client state
 * afterwards.
 */
package com.miui.gallery.transfer.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.EmptyActivity;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/** A hand-over to Photos that fails (here Photos is absent) opens the backup dialog: icon, title and message. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBackupDialogFragmentTest {

    /** The backup client and its Photos connection are process-wide: a later test starts without this one's. */
    @After
    public void tearDown() {
        com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApi.zzb = null;
        com.miui.gallery.tripartiteprovided.GoogleClientImpl.mInstance = null;
        GoogleBackupHelper.destroy();
    }

    @Test
    public void aFailedHandOverToPhotosOpensTheBackupDialog() throws Exception {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        GoogleBackupHelper.getSingleton().jumpToUpgradeStorage(new WeakReference<>(host), "someone@example.com", 3);
        // Single-slot array so the lambda, which may only capture effectively final locals, can
        // hand the found title view back out to the assertions.
        TextView[] title = new TextView[1];
        ViewTestSupport.idleUntil(() -> {
            DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("gp_backup");
            // On an early pass the fragment or its dialog may not exist yet. Either gives null
            // here, so the condition stays false.
            title[0] = dialog == null || dialog.getDialog() == null ? null
                    : dialog.getDialog().findViewById(R.id.transfer_title);
            // contentEquals compares the CharSequence directly. The condition holds only once the
            // title view exists and shows its final text.
            return title[0] != null && "Back up photos".contentEquals(title[0].getText());
        });
        // The message and icon belong to the same dialog window, reached through the title's root
        // view.
        View root = title[0].getRootView();
        assertEquals("Back up your photos to Google Photos to keep them safe.",
                ((TextView) root.findViewById(R.id.transfer_msg)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.google_icon).getVisibility());
    }
}
