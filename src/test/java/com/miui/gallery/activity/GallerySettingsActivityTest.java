/*
 * Starts the settings page the way the gallery does, with IntentUtil.enterGallerySetting on the
 * application, then builds the recorded intent into GallerySettingsActivity and checks its title.
 * It then finds the backup row by its title text, clicks the row's container, and waits until the
 * settings fragment slot holds BackupSelectFragment and that fragment's views are shown.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.ui.BackupSelectFragment;
import com.miui.gallery.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home menu's "Settings": the titled settings page, whose backup row opens the backup choice. */
@RunWith(RobolectricTestRunner.class)
public class GallerySettingsActivityTest {

    @Test
    public void settingsPageOpensTheBackupChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentUtil.enterGallerySetting(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GallerySettingsActivity.class.getName(), started.getComponent().getClassName());

        GallerySettingsActivity page = Robolectric.buildActivity(GallerySettingsActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.action_settings), page.getTitle().toString());
        String rowTitle = app.getString(R.string.back_up_gp_title);
        // Searches the decor view for the TextView whose text is the backup title; the clickable
        // row is that TextView's grandparent.
        TextView row = ViewTestSupport.find(page.getWindow().getDecorView(),
                v -> v instanceof TextView && rowTitle.contentEquals(((TextView) v).getText()));
        assertNotNull(row);
        ((View) row.getParent().getParent()).performClick();
        // The fragment change runs on the main looper, so the test idles first until the fragment
        // is swapped and then until its view exists.
        ViewTestSupport.idleUntil(() -> page.getSupportFragmentManager()
                .findFragmentById(R.id.gallery_settings_fragment) instanceof BackupSelectFragment);
        ViewTestSupport.idleUntil(() -> page.findViewById(R.id.backup_select_item_view) != null);
        assertTrue(page.findViewById(R.id.turn_btn).isShown());
    }
}
