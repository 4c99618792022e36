package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroup;

import com.miui.gallery.R;
import com.miui.gallery.ui.GoogleBackupSettingsFragment;
import com.miui.gallery.ui.globalbackup.BackupStateSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings page's Google Photos entry ("manage") opens the Google backup settings page, which shows the
 * signed-out state: no account row, the stored auto-download setting.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBackupSettingsActivityTest {

    @Test
    public void theGoogleEntryOpensTheBackupSettingsPageSignedOut() {
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BackupStateSourceFactory.createBackupDataSource(0).bannerManagerClick(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GoogleBackupSettingsActivity.class.getName(), started.getComponent().getClassName());

        GoogleBackupSettingsActivity page = Robolectric.buildActivity(GoogleBackupSettingsActivity.class, started)
                .setup().get();
        GoogleBackupSettingsFragment fragment = page.mFragment;
        assertNotNull(fragment);
        PreferenceGroup account = fragment.findPreference("account_category");
        assertEquals(0, account.getPreferenceCount());
        CheckBoxPreference autoDownload = fragment.findPreference("auto_downloader_setting");
        assertFalse(autoDownload.isChecked());
        assertNotNull(page.findViewById(R.id.google_turn_off_backup));
    }
}
