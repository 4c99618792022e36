package com.miui.gallery.ui;

import android.content.res.Configuration;

import com.miui.gallery.transfer.ui.view.GoogleBackupStatusPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery settings page's list part that holds the backup services' status rows: each row added here learns
 * its page and follows the page's resume, pause, destroy and configuration changes.
 */
public class GallerySettingsFragment extends BasePreferenceFragment {
    private final List<BaseBackupStatusPreference> mBackupStatusPreferences = new ArrayList<>();

    /**
     * The rows: the Google backup status in a global build (shown once Google Photos tells it; GoogleBackupHelper
     * asks it only there) and the backup choice, whose tap opens {@link BackupSelectFragment} in this page's place.
     */
    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        if (com.miui.gallery.util.BuildUtil.isGlobal()) {
            addBackupStatusPreference(new GoogleBackupStatusPreference(requireContext(), null));
        }
        androidx.preference.Preference backupChoice = new androidx.preference.Preference(requireContext());
        backupChoice.setTitle(com.miui.gallery.R.string.back_up_gp_title);
        backupChoice.setFragment(BackupSelectFragment.class.getName());
        getPreferenceScreen().addPreference(backupChoice);
    }

    @Override
    public boolean onPreferenceTreeClick(androidx.preference.Preference preference) {
        if (preference instanceof GoogleBackupStatusPreference) {
            ((GoogleBackupStatusPreference) preference).onclickView();
            return true;
        }
        return super.onPreferenceTreeClick(preference);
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
