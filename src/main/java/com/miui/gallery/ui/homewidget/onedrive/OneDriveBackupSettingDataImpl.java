/*
 * Supplies the OneDrive entry of the global backup settings screen. It gives backup state and icon
 * and text resources from OneDriveDataHelper. Its click and show handlers start OneDrive setup or
 * open the OneDrive backup page, then queue an analytics event through OneDriveTrackUtils.
 */
package com.miui.gallery.ui.homewidget.onedrive;

import com.miui.gallery.R;
import com.miui.gallery.activity.FloatingWindowActivity;
import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.ui.globalbackup.BackUpItemInfo;
import com.miui.gallery.ui.globalbackup.IBackUpDataSource;
import com.miui.gallery.util.IntentUtil;

import miuix.appcompat.app.AppCompatActivity;

public class OneDriveBackupSettingDataImpl implements IBackUpDataSource {
    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public boolean getBackupStatus() {
        return OneDriveDataHelper.getInstance().isBackupOn();
    }

    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public BackUpItemInfo getUiData() {
        return new BackUpItemInfo(R.drawable.onedrive_icon, R.string.backup_onedrive_name, R.string.backup_onedrive_description);
    }

    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public void trackBackupStatus(boolean isBackupOn) {
        // The passed flag is not forwarded; the reported status is read from OneDriveDataHelper
        // when the queued event runs on the work thread.
        OneDriveTrackUtils.trackWhenSettingBannerStatusChanged("OneDrive");
    }

    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public void bannerTurnOnClick(AppCompatActivity activity) {
        // Starts OneDrive setup with request value 2, whereas the home banner handler passes 0 for
        // the same call.
        OneDriveDataHelper.getInstance().startOneDriveSetupProcess(activity, 2);
        OneDriveTrackUtils.trackSettingBackupBannerClick("OneDrive", false);
    }

    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public void bannerManagerClick(AppCompatActivity activity) {
        // Only a FloatingWindowActivity can ask for the forced split layout; any other activity
        // opens the backup page with false.
        boolean forceSplit = false;
        if (activity instanceof FloatingWindowActivity) {
            forceSplit = ((FloatingWindowActivity) activity).needForceSplit();
        }
        IntentUtil.gotoOneDriveBackupActivity(activity, forceSplit);
        OneDriveTrackUtils.trackSettingBackupBannerClick("OneDrive", true);
    }

    @Override // com.miui.gallery.ui.globalbackup.IBackUpDataSource
    public void backupSettingBannerBannerShow() {
        OneDriveDataHelper.getInstance().notifyOdSettingBannerShowEvent();
        OneDriveTrackUtils.trackSettingBackupBannerExpose();
    }
}
