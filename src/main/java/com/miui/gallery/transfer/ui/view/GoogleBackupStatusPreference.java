/*
 * Settings preference that hosts a GoogleBackupSettingsBanner and keeps it in step with the backup
 * helper's status. Status reaches it in two ways. refreshBackupStatus pulls it from
 * GoogleBackupHelper and passes itself as the callback, and backupStatusCallback receives pushes
 * while the listener is registered between onResume and onPause. Both paths feed
 * doRefreshBackupStatus, which forwards to the banner only when the type changes. The banner
 * reference comes from onBindViewHolder, so nothing reaches the banner before the view is bound.
 */
package com.miui.gallery.transfer.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo;
import com.miui.gallery.ui.BaseBackupStatusPreference;
import com.miui.gallery.ui.GallerySettingsFragment;

public class GoogleBackupStatusPreference extends Preference implements BaseBackupStatusPreference,
        GoogleBackupHelper.BackupStatusCallBack {
    /**
     * Last info forwarded to the banner; it is used to skip refreshes with an unchanged type and
     * to gate clicks.
     */
    public GoogleBackupInfo mInfo;
    public GoogleBackupSettingsBanner mGoogleBackupSettingsBanner;

    public GoogleBackupStatusPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleBackupStatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.google_backup_status_preference);
    }

    @Override
    public void onResume() {
        // Pulls the current status before registering, so the screen updates even if no change
        // event follows.
        this.refreshBackupStatus();
        GoogleBackupHelper.getSingleton().registerChangeListener(this);
    }

    @Override
    public void onPause() {
        GoogleBackupHelper.getSingleton().unregisterChangeListener(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setGallerySettingsFragment(GallerySettingsFragment settingsFragment) {

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mGoogleBackupSettingsBanner = (GoogleBackupSettingsBanner) holder.findViewById(R.id.google_backup_settings_banner);
        // Cleared because a freshly bound banner starts hidden; without this the same-type check
        // could skip filling the new view.
        mInfo = null;
        refreshBackupStatus();
    }

    @Override
    public void refreshBackupStatus() {
        // Before the first bind there is no banner, so the helper is not queried.
        if (mGoogleBackupSettingsBanner == null) {
            return;
        }
        doRefreshBackupStatus(GoogleBackupHelper.getSingleton().getBackupStatus(this));
    }


    public final void doRefreshBackupStatus(GoogleBackupInfo info) {
        // Example: stored type 4 with incoming type 4 returns here, while incoming type 5 passes
        // and updates the banner. A null incoming info clears mInfo but leaves the banner as it
        // is.
        if (mInfo != null && info != null && (mInfo.type == info.type)) {
            return;
        }
        mInfo = info;
        if (info != null && mGoogleBackupSettingsBanner != null) {
            mGoogleBackupSettingsBanner.setBackupStatus(info);
        }
    }


    @Override
    public void updateConfiguration(Configuration newConfig) {

    }

    @Override
    public void backupStatusCallback(GoogleBackupInfo info) {
        doRefreshBackupStatus(info);
    }

    @Override
    public void setPreferenceVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void onclickView() {
        // Clicks do nothing until a non-null status has been stored.
        if (mInfo != null && mGoogleBackupSettingsBanner != null) {
            mGoogleBackupSettingsBanner.onClickView();
        }
    }
}
