/*
 * Tests the customize-order dialog that IntentUtil.goToCustomOrderDialog opens on an
 * EmptyActivity, under a 360 by 1600 dp screen qualifier. The open helper idles the looper and
 * reads the dialog from the fragment found by its tag. The row helper returns a section's row as
 * the parent of its title view. The first test unchecks Albums, confirms, and checks that the
 * callback ran and that PHOTO_ALBUM left ItemTypeSortManager. It then reopens the dialog, restores
 * the default and checks Albums comes back. The second test checks the accessibility descriptions
 * of the Stories row.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.EmptyActivity;
import com.miui.gallery.ui.featured.type.ItemTypeSortManager;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Unit;

/**
 * For you's "Customize": the sections' rows (check box, title, handle) and the restore row; an unchecked section
 * leaves For you once OK keeps the order, and the restore row checks every section again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomOrderDialogFragmentTest {

    @Test
    public void anUncheckedSectionLeavesForYouAndTheRestoreRowBringsItBack() {
        // The bare host activity whose support fragment manager receives the dialog fragment.
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        // A one-element array lets the callback lambda record that it ran. The lambda returns
        // Unit.INSTANCE because the callback is a Kotlin function type.
        boolean[] kept = new boolean[1];
        IntentUtil.goToCustomOrderDialog(host, () -> {
            kept[0] = true;
            return Unit.INSTANCE;
        }, null);
        AlertDialog dialog = open(host);
        View albums = row(dialog, "Albums");
        // Besides its check box, the row has a handle with the move_button id.
        assertNotNull(albums.findViewById(R.id.move_button));
        albums.findViewById(R.id.CheckBox).performClick();
        // After OK, the callback has run and PHOTO_ALBUM is no longer among the manager's item
        // types.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept[0]);
        assertFalse(ItemTypeSortManager.INSTANCE.getItemTypes().contains(MultiItemType.PHOTO_ALBUM));

        // The dialog is reopened without a callback. It shows the stored state, so Albums comes up
        // unchecked.
        IntentUtil.goToCustomOrderDialog(host, null, null);
        dialog = open(host);
        assertFalse(((CheckBox) row(dialog, "Albums").findViewById(R.id.CheckBox)).isChecked());
        TextView restore = dialog.findViewById(R.id.restore_button);
        assertEquals("Restore default order", restore.getText().toString());
        // The restore click rechecks Albums in the open dialog. OK then stores the change, and
        // PHOTO_ALBUM is back among the item types.
        restore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(dialog, "Albums").findViewById(R.id.CheckBox)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ItemTypeSortManager.INSTANCE.getItemTypes().contains(MultiItemType.PHOTO_ALBUM));
    }

    /** The stories section's row tells a screen reader its own name, and its handle what the section holds. */
    @Test
    public void theStoriesRowsDescriptionsNameStories() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        IntentUtil.goToCustomOrderDialog(host, null, null);
        View stories = row(open(host), "Stories");
        // The section's name is the description of the row's parent, while the handle describes
        // what the section holds.
        assertEquals("Stories", ((View) stories.getParent()).getContentDescription().toString());
        assertEquals("Stories made from your photos",
                stories.findViewById(R.id.move_button).getContentDescription().toString());
    }

    /**
     * Idles so the pending fragment transaction commits, then finds the dialog fragment by its
     * tag. If no fragment with that tag was added, the getDialog() call throws.
     */
    private static AlertDialog open(EmptyActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("CustomOrderDialogFragment");
        return (AlertDialog) fragment.getDialog();
    }

    /** The section's row: the card that holds the title. */
    private static View row(AlertDialog dialog, String title) {
        // Finds the first view under the decor view that has the title id and the given text, and
        // returns that view's parent.
        View titleView = ViewTestSupport.find(dialog.getWindow().getDecorView(), v -> v.getId() == R.id.title_text_view
                && title.contentEquals(((TextView) v).getText()));
        return (View) titleView.getParent();
    }
}
