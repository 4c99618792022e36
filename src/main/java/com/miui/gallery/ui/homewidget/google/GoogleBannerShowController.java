/*
 * Decides whether the Google banner may show, on top of the shared checks in
 * BaseBannerShowController, and detects when the kind of banner has switched. Showing needs the
 * base checks, a global international build and Google Photos as the priority backup choice. When
 * backup is on, it also needs a storage warning. isBannerTypeChanged keeps the last seen kind in
 * the inherited mLastShowConditionTag, with -1 meaning unset, and the three tag getters return key
 * names for show time, show count and last shown storage.
 */
package com.miui.gallery.ui.homewidget.google;

import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.ui.homewidget.BaseBannerShowController;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class GoogleBannerShowController extends BaseBannerShowController {
    public final IGlobalSyncState mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();

    @Override
    public String getTag() {
        return "GoogleBannerShowController";
    }

    public boolean isBannerCanShow() {
        return isInDisplayArea() && GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay();
    }

    public boolean isInDisplayArea() {
        return BuildUtil.isGlobal() && BaseBuildUtil.isInternational();
    }

    @Override
    public boolean isBannerMeetShowCondition() {
        if (!super.isBannerMeetShowCondition()) {
            return false;
        }
        Long storageQuotaUsagePercent = this.mSyncState.getStorageQuotaUsagePercent();
        boolean isBackupEnabled = this.mSyncState.isBackupEnabled();
        // With backup on, the banner is only shown when cloud storage is running low
        boolean storageBannerNeeded = false;
        // Unrolled, the flag is true only when backup is on and either usage is at least 80 or the
        // low-storage or no-storage flag is set. For example, backup on, usage 50 and no flags
        // gives false, so the next check hides the banner.
        if (!(!this.mSyncState.isBackupEnabled() || !((storageQuotaUsagePercent != null && storageQuotaUsagePercent.longValue() >= ((long) 80)) || this.mSyncState.isCloudLowStorageForUpgrade() || this.mSyncState.isCloudNoStorageForUpgrade()))) {
            storageBannerNeeded = true;
        }
        if (isBackupEnabled && !storageBannerNeeded) {
            DefaultLogger.d("GoogleBannerShowController", "google bannerMeetShowCondition isBannerShow: false");
            return false;
        } else if (!isBannerCanShow()) {
            DefaultLogger.d("GoogleBannerShowController", "google bannerMeetShowCondition isBannerShow: false");
            return false;
        } else {
            DefaultLogger.d("GoogleBannerShowController", "meet google banner show condition.");
            return true;
        }
    }

    public boolean isBannerTypeChanged() {
        if (!isBannerMeetShowCondition()) {
            return false;
        }
        // Tag 1 is the turn-on kind and 3 covers every storage kind, so the action "4" banner also
        // maps to 3.
        int conditionTag = !this.mSyncState.isBackupEnabled() ? 1 : 3;
        int mLastShowConditionTag = this.mLastShowConditionTag;
        // On the first call, or when the kind is unchanged, the tag is stored and no change is
        // reported. On a switch, for example from 1 to 3, the tag is reset to -1, so the call
        // reports true once and the next call starts fresh.
        if (mLastShowConditionTag == -1 || mLastShowConditionTag == conditionTag) {
            this.mLastShowConditionTag = conditionTag;
            return false;
        }
        this.mLastShowConditionTag = -1;
        DefaultLogger.d("GoogleBannerShowController", "bannerType changed need hide.");
        return true;
    }

    @Override
    public String getBannerShowTimeTag() {
        return "GOOGLE_BANNER_SHOW_TIME";
    }

    @Override
    public String getBannerShowTimesTag() {
        return "GOOGLE_BANNER_SHOW_TIMES";
    }

    @Override
    public String getBannerLastShowStorage() {
        return "GOOGLE_BANNER_LAST_SHOW_STORAGE";
    }
}
