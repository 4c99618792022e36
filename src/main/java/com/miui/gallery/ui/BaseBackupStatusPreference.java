package com.miui.gallery.ui;

import android.content.res.Configuration;

/**
 * A backup service's status row on the settings page: the page passes its life cycle and configuration on, and
 * the row refreshes its status and shows or hides itself.
 */
public interface BaseBackupStatusPreference {
    void onResume();

    void onPause();

    void onDestroy();

    void setGallerySettingsFragment(GallerySettingsFragment fragment);

    void refreshBackupStatus();

    void updateConfiguration(Configuration newConfig);

    void setPreferenceVisible(boolean visible);
}
