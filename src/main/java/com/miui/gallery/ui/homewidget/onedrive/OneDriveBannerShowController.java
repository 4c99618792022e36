/*
 * Decides whether the OneDrive home banner may appear and detects when its kind changes between
 * checks. Eligibility combines the base controller's rule, the device model and region checks, and
 * whether OneDrive is the priority backup display. It also uses the backup and storage state from
 * OneDriveDataHelper. isBannerTypeChanged reruns that check and compares a coarse state tag with
 * the one kept in the inherited mLastShowConditionTag.
 */
package com.miui.gallery.ui.homewidget.onedrive;

import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.ui.homewidget.BaseBannerShowController;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.PhotoModelTypeUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class OneDriveBannerShowController extends BaseBannerShowController {
    public final OneDriveDataHelper mDataHelper = OneDriveDataHelper.getInstance();

    public boolean isBannerCanShow() {
        if (!PhotoModelTypeUtil.isSupportOneDrive()) {
            DefaultLogger.d("OneDriveBannerShowController", "type D not allow show onedrive");
            return false;
        }
        // Shows only on a global build with an A, B or C model type, and only when the global
        // backup display gives OneDrive priority.
        return isInDisplayArea() && GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay();
    }

    public boolean isInDisplayArea() {
        if (!BuildUtil.isGlobal()) {
            return false;
        }
        if (!PhotoModelTypeUtil.isAorBorC()) {
            DefaultLogger.d("OneDriveBannerShowController", "OneDrive in not display Area");
            return false;
        }
        return true;
    }

    @Override // com.miui.gallery.ui.homewidget.BaseBannerShowController
    public boolean isBannerMeetShowCondition() {
        boolean storageNearFull;
        boolean storageFull;
        if (!super.isBannerMeetShowCondition()) {
            return false;
        }
        boolean isBackupOn = this.mDataHelper.isBackupOn();
        // Near-full counts only with backup on and an upgrade needed, while full counts whenever
        // an upgrade is needed. So with backup on one of them must hold; with backup off the
        // banner stays eligible.
        if (!isBackupOn || !this.mDataHelper.isNeedUpgrade() || !this.mDataHelper.isStorageNearFull()) {
            storageNearFull = false;
        } else {
            storageNearFull = true;
        }
        if (!this.mDataHelper.isNeedUpgrade() || !this.mDataHelper.isStorageFull()) {
            storageFull = false;
        } else {
            storageFull = true;
        }
        if ((isBackupOn && !storageNearFull && !storageFull) || !isBannerCanShow()) {
            DefaultLogger.d("OneDriveBannerShowController", "onedrive bannerMeetShowCondition isBannerShow: false");
            return false;
        }
        DefaultLogger.d("OneDriveBannerShowController", "onedrive meet banner show condition.");
        return true;
    }

    public boolean isBannerTypeChanged() {
        boolean storageNearFull;
        boolean storageFull;
        int conditionTag;
        if (!isBannerMeetShowCondition()) {
            return false;
        }
        boolean isBackupOn = this.mDataHelper.isBackupOn();
        if (!isBackupOn || !this.mDataHelper.isNeedUpgrade() || !this.mDataHelper.isStorageNearFull()) {
            storageNearFull = false;
        } else {
            storageNearFull = true;
        }
        if (!this.mDataHelper.isNeedUpgrade() || !this.mDataHelper.isStorageFull()) {
            storageFull = false;
        } else {
            storageFull = true;
        }
        // Backup off gives tag 3 when full, else 1; backup on gives 3 when near full, else 2. For
        // example, last tag 1 and the user turns backup on with storage near full gives 3, so the
        // method answers true.
        if (!isBackupOn) {
            conditionTag = storageFull ? 3 : 1;
        } else {
            conditionTag = storageNearFull ? 3 : 2;
        }
        int lastTag = this.mLastShowConditionTag;
        // -1 means no tag yet. On a change the tag is cleared rather than replaced, so the next
        // call stores the new tag and answers false.
        if (lastTag != -1 && lastTag != conditionTag) {
            this.mLastShowConditionTag = -1;
            DefaultLogger.d("OneDriveBannerShowController", "bannerType changed need hide.");
            return true;
        }
        this.mLastShowConditionTag = conditionTag;
        return false;
    }

    @Override // com.miui.gallery.ui.homewidget.BaseBannerShowController
    public String getBannerLastShowStorage() {
        return null;
    }

    @Override // com.miui.gallery.ui.homewidget.BaseBannerShowController
    public String getBannerShowTimeTag() {
        return "ONE_DRIVE_BANNER_SHOW_TIME";
    }

    @Override // com.miui.gallery.ui.homewidget.BaseBannerShowController
    public String getBannerShowTimesTag() {
        return "ONE_DRIVE_BANNER_SHOW_TIMES";
    }

    @Override // com.miui.gallery.ui.homewidget.BaseBannerShowController
    public String getTag() {
        return "OneDriveBannerShowController";
    }
}
