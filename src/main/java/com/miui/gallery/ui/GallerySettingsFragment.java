package com.miui.gallery.ui;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery settings page's list part that holds the backup services' status rows: each row added here learns
 * its page and follows the page's resume, pause, destroy and configuration changes.
 */
public class GallerySettingsFragment extends BasePreferenceFragment {
    private final List<BaseBackupStatusPreference> mBackupStatusPreferences = new ArrayList<>();

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
    }

    public void addBackupStatusPreference(BaseBackupStatusPreference preference) {
        preference.setGallerySettingsFragment(this);
        mBackupStatusPreferences.add(preference);
        if (preference instanceof androidx.preference.Preference && getPreferenceScreen() != null) {
            getPreferenceScreen().addPreference((androidx.preference.Preference) preference);
        }
        preference.refreshBackupStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseBackupStatusPreference preference : mBackupStatusPreferences) {
            preference.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseBackupStatusPreference preference : mBackupStatusPreferences) {
            preference.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseBackupStatusPreference preference : mBackupStatusPreferences) {
            preference.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (BaseBackupStatusPreference preference : mBackupStatusPreferences) {
            preference.updateConfiguration(newConfig);
        }
    }
}
