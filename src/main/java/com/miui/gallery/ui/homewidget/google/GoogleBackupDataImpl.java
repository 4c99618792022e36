/*
 * Adapts Google Photos backup to the global backup settings entry. It reports whether backup is on
 * through the GoogleBackupHelper singleton and supplies the icon and text resources for the entry.
 * It routes the turn-on and manage clicks to their screens and records a click event after each
 * jump. The exposure event is chosen from the same backup flag that getBackupStatus returns.
 */
package com.miui.gallery.ui.homewidget.google;

import com.miui.gallery.R;
import com.miui.gallery.activity.FloatingWindowActivity;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.globalbackup.BackUpItemInfo;
import com.miui.gallery.ui.globalbackup.IBackUpDataSource;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveTrackUtils;
import com.miui.gallery.util.IntentUtil;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AppCompatActivity;

public class GoogleBackupDataImpl implements IBackUpDataSource {
    @Override
    public boolean getBackupStatus() {
        return GoogleBackupHelper.getSingleton().isBackupOpen();
    }

    @Override
    public BackUpItemInfo getUiData() {
        return new BackUpItemInfo(R.drawable.ic_icon_google, R.string.backup_google_name, R.string.backup_google_description);
    }

    @Override
    public void trackBackupStatus(boolean backupOpen) {
        OneDriveTrackUtils.trackWhenSettingBannerStatusChanged("GooglePhotos");
    }

    @Override
    public void bannerTurnOnClick(AppCompatActivity appCompatActivity) {
        // The activity is wrapped in a WeakReference before it is handed to the helper, and
        // "SETTINGS" marks the settings entry as the source of the jump.
        GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>(appCompatActivity), "SETTINGS");
        OneDriveTrackUtils.trackSettingBackupBannerClick("GooglePhotos", false);
    }

    @Override
    public void bannerManagerClick(AppCompatActivity appCompatActivity) {
        // Only a FloatingWindowActivity can ask for a forced split; any other activity passes
        // false.
        IntentUtil.gotoGoogleBackupSettingActivity(appCompatActivity, appCompatActivity instanceof FloatingWindowActivity ? ((FloatingWindowActivity) appCompatActivity).needForceSplit() : false);
        OneDriveTrackUtils.trackSettingBackupBannerClick("GooglePhotos", true);
    }

    @Override
    public void backupSettingBannerBannerShow() {
        // The flag is read again when the banner is shown, so the event id follows the current
        // state rather than the state the entry was built with.
        if (GoogleBackupHelper.getSingleton().isBackupOpen()) {
            GoogleSyncTrackUtils.trackExpose("403.85.3.1.23326");
        } else {
            GoogleSyncTrackUtils.trackExpose("403.85.3.1.23325");
        }
    }
}
