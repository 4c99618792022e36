/*
 * Builds the content of the home Google banner and hands it to a callback. getBannerData checks
 * the shared sync state in a fixed priority order. With backup off it builds a turn-on banner with
 * action "1". With backup on and quota usage from 80 to 99 percent it builds a low-space banner
 * with action "3" and entry point 1. Otherwise, if the no-storage flag is set, it builds a
 * backup-stopped banner with action "4" and entry point 2. When none of these holds, or the
 * callback is null, no callback method is called.
 */
package com.miui.gallery.ui.homewidget.google;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.ui.homewidget.BannerUIModel;
import com.miui.gallery.ui.homewidget.IBannerDataCallBack;
import com.miui.gallery.ui.homewidget.IBannerDataProvider;
import com.miui.gallery.util.ResourceUtils;

import java.text.NumberFormat;

public class GoogleBannerDataProvider implements IBannerDataProvider {
    /**
     * Taken from the factory once per provider; each getBannerData call queries it again, so the
     * banner follows the state at the time of the call.
     */
    public final IGlobalSyncState mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();

    @Override // com.miui.gallery.ui.homewidget.IBannerDataProvider
    public void getBannerData(IBannerDataCallBack iBannerDataCallBack) {
        if (iBannerDataCallBack != null) {
            // Read once before the branches so that one value drives both the band check and the
            // title; a null value skips the low-space case.
            Long storageQuotaUsagePercent = this.mSyncState.getStorageQuotaUsagePercent();
            if (!this.mSyncState.isBackupEnabled()) {
                BannerUIModel bannerUIModel = new BannerUIModel();
                bannerUIModel.setTitle(ResourceUtils.getString(R.string.google_banner_backup_title));
                bannerUIModel.setSummary(ResourceUtils.getString(R.string.google_banner_backup_des));
                bannerUIModel.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_backup_left_btn_text));
                bannerUIModel.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_backup_right_btn_text));
                bannerUIModel.setAction("1");
                bannerUIModel.setIcon(R.drawable.ic_icon_google);
                iBannerDataCallBack.onDataPrepareSuccess(bannerUIModel);
            } else if (storageQuotaUsagePercent != null && storageQuotaUsagePercent.longValue() >= 80 && storageQuotaUsagePercent.longValue() < 100) {
                BannerUIModel lowSpaceModel = new BannerUIModel();
                // The title shows the floor of the band, not the exact usage: 85 formats 0.8 as a
                // percent (80% in an English locale), and 95 formats 0.9.
                if (storageQuotaUsagePercent.longValue() < 90) {
                    lowSpaceModel.setTitle(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_title, NumberFormat.getPercentInstance().format((double) 0.8f)));
                } else if (storageQuotaUsagePercent.longValue() < 100) {
                    lowSpaceModel.setTitle(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_title, NumberFormat.getPercentInstance().format((double) 0.9f)));
                }
                lowSpaceModel.setSummary(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_des));
                lowSpaceModel.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_left_btn_clean_space));
                lowSpaceModel.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_right_btn_get_storage));
                lowSpaceModel.setAction("3");
                lowSpaceModel.setEntryPoint(1);
                lowSpaceModel.setIcon(R.drawable.ic_icon_google);
                // Only the two storage banners set a close button and an entry point; the turn-on
                // banner leaves both at the model's defaults.
                lowSpaceModel.setIsNeedShowCloseBtn(true);
                iBannerDataCallBack.onDataPrepareSuccess(lowSpaceModel);
            } else if (this.mSyncState.isCloudNoStorageForUpgrade()) {
                BannerUIModel backupStoppedModel = new BannerUIModel();
                backupStoppedModel.setTitle(ResourceUtils.getString(R.string.google_banner_back_stop));
                backupStoppedModel.setSummary(ResourceUtils.getString(R.string.google_banner_back_stop_des));
                backupStoppedModel.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_left_btn_clean_space));
                backupStoppedModel.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_right_btn_get_storage));
                backupStoppedModel.setAction("4");
                backupStoppedModel.setEntryPoint(2);
                backupStoppedModel.setIcon(R.drawable.ic_icon_google);
                backupStoppedModel.setIsNeedShowCloseBtn(true);
                iBannerDataCallBack.onDataPrepareSuccess(backupStoppedModel);
            }
        }
    }
}
