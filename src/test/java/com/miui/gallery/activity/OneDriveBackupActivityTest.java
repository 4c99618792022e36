/*
 * Follows the OneDrive backup entry end to end under Robolectric. An empty host activity triggers
 * the data source's banner click, and the intent that click starts is replayed into a real
 * OneDriveBackupActivity. The fragment's category, switch and settings row titles are then checked
 * against the app's strings and a fixed English label.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.gallery.R;
import com.miui.gallery.ui.OneDriveBackupFragment;
import com.miui.gallery.ui.globalbackup.BackupStateSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The backup choice's OneDrive entry ("manage") opens the OneDrive backup page: its category, its backup switch and
 * its settings row (shown while backup is on) with their words.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveBackupActivityTest {

    @Test
    public void theOneDriveEntryOpensThePageWithItsWords() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BackupStateSourceFactory.createBackupDataSource(1).bannerManagerClick(host);
        // The shadow only records the start, so the page is built from that same intent and
        // receives whatever the entry put into it.
        Intent started = shadowOf(host).getNextStartedActivity();
        OneDriveBackupActivity page = Robolectric.buildActivity(OneDriveBackupActivity.class, started).setup().get();

        OneDriveBackupFragment fragment = page.mFragment;
        assertEquals(page.getString(R.string.backup_onedrive_name),
                String.valueOf(fragment.mOneDriveSettingCategory.getTitle()));
        assertEquals(page.getString(R.string.backup_onedrive_description),
                String.valueOf(fragment.mOneDriveStatus.getTitle()));
        assertEquals("OneDrive backup settings", String.valueOf(fragment.mOnedriveSetting.getTitle()));
    }
}
