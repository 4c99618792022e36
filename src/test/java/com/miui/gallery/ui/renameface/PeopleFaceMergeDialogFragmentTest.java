/*
 * Shows the merge dialog for one person in a bare FragmentActivity, presses one of its buttons,
 * then reads the next activity start that Robolectric recorded. Pressing yes must start
 * PeopleFaceMergeActivity with the person under the "merge_action_from_album" extra. Pressing
 * cancel must start nothing.
 */
package com.miui.gallery.ui.renameface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The people pages' merge dialog: yes opens the merge picker for the person; cancel opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class PeopleFaceMergeDialogFragmentTest {

    /**
     * Shows the dialog without state checks, then runs the main looper so the fragment creates its
     * AlertDialog before getDialog is read. Bucket id 7 and the name Anna are what the positive
     * test later finds in the intent.
     */
    private AlertDialog show(FragmentActivity activity) {
        PeopleFaceMergeDialogFragment dialog = PeopleFaceMergeDialogFragment.newInstance(
                new NormalPeopleFaceMediaSet(7L, "s7", "Anna", 3L, 0));
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void yesOpensTheMergePickerForThePerson() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        show(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so any work posted by the click happens before the started activity
        // is read.
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PeopleFaceMergeActivity.class.getName(), started.getComponent().getClassName());
        // The person comes back as a parcelable, and its bucket id and name must match the first
        // and third constructor arguments.
        NormalPeopleFaceMediaSet person = started.getParcelableExtra("merge_action_from_album", NormalPeopleFaceMediaSet.class);
        assertEquals(7L, person.getBucketId());
        assertEquals("Anna", person.getName());
    }

    @Test
    public void cancelOpensNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        show(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
