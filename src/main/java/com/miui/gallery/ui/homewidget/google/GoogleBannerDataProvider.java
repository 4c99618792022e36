package com.miui.gallery.ui.homewidget.google;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.ui.homewidget.BannerUIModel;
import com.miui.gallery.ui.homewidget.IBannerDataCallBack;
import com.miui.gallery.ui.homewidget.IBannerDataProvider;
import com.miui.gallery.util.ResourceUtils;

import java.text.NumberFormat;

/**
 * Picks at most one banner. Backup off comes first, then quota usage from 80 up to 99, then the
 * no-storage-for-upgrade flag. If none match, the callback is never called.
 */
public class GoogleBannerDataProvider implements IBannerDataProvider {
    public final IGlobalSyncState mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();

    @Override // com.miui.gallery.ui.homewidget.IBannerDataProvider
    public void getBannerData(IBannerDataCallBack iBannerDataCallBack) {
        // With a null callback, no state is read and nothing happens.
        if (iBannerDataCallBack != null) {
            // May be null when usage is unknown. Null skips the quota branch.
            Long storageQuotaUsagePercent = this.mSyncState.getStorageQuotaUsagePercent();
            if (!this.mSyncState.isBackupEnabled()) {
                BannerUIModel bannerUIModel = new BannerUIModel();
                bannerUIModel.setTitle(ResourceUtils.getString(R.string.google_banner_backup_title));
                bannerUIModel.setSummary(ResourceUtils.getString(R.string.google_banner_backup_des));
                bannerUIModel.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_backup_left_btn_text));
                bannerUIModel.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_backup_right_btn_text));
                // The action codes "1", "3" and "4" are the keys GoogleHandleImpl dispatches on
                // for clicks and exposure.
                bannerUIModel.setAction("1");
                bannerUIModel.setIcon(R.drawable.ic_icon_google);
                iBannerDataCallBack.onDataPrepareSuccess(bannerUIModel);
            } else if (storageQuotaUsagePercent != null && storageQuotaUsagePercent.longValue() >= 80 && storageQuotaUsagePercent.longValue() < 100) {
                BannerUIModel bannerUIModel2 = new BannerUIModel();
                if (storageQuotaUsagePercent.longValue() < 90) {
                    // The title shows the threshold crossed, not the actual usage. For example, 85
                    // formats as "80%" and 95 as "90%" with the default-locale percent format.
                    bannerUIModel2.setTitle(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_title, NumberFormat.getPercentInstance().format((double) 0.8f)));
                } else if (storageQuotaUsagePercent.longValue() < 100) {
                    bannerUIModel2.setTitle(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_title, NumberFormat.getPercentInstance().format((double) 0.9f)));
                }
                bannerUIModel2.setSummary(ResourceUtils.getString(R.string.google_banner_upgrade_space_low_des));
                bannerUIModel2.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_left_btn_clean_space));
                bannerUIModel2.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_right_btn_get_storage));
                bannerUIModel2.setAction("3");
                // Entry point 1 tells the low-space banner apart from the backup-stopped banner,
                // which uses 2.
                bannerUIModel2.setEntryPoint(1);
                bannerUIModel2.setIcon(R.drawable.ic_icon_google);
                bannerUIModel2.setIsNeedShowCloseBtn(true);
                iBannerDataCallBack.onDataPrepareSuccess(bannerUIModel2);
            } else if (this.mSyncState.isCloudNoStorageForUpgrade()) {
                BannerUIModel bannerUIModel3 = new BannerUIModel();
                bannerUIModel3.setTitle(ResourceUtils.getString(R.string.google_banner_back_stop));
                bannerUIModel3.setSummary(ResourceUtils.getString(R.string.google_banner_back_stop_des));
                bannerUIModel3.setNegativeButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_left_btn_clean_space));
                bannerUIModel3.setPositiveButtonText(ResourceUtils.getString(R.string.google_banner_upgrade_right_btn_get_storage));
                bannerUIModel3.setAction("4");
                bannerUIModel3.setEntryPoint(2);
                bannerUIModel3.setIcon(R.drawable.ic_icon_google);
                bannerUIModel3.setIsNeedShowCloseBtn(true);
                iBannerDataCallBack.onDataPrepareSuccess(bannerUIModel3);
            }
        }
    }
}
