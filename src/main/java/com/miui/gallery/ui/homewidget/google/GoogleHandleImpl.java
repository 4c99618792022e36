/*
 * Handles the button and visibility events of the home Google banner for one activity. Show-state
 * questions go to a GoogleBannerShowController created in the constructor. Clicks dispatch on the
 * banner's action string: "1" is the turn-on banner, and "3" and "4" are the storage banners.
 * Button handlers open Google Photos, the storage upgrade page or the quota tool through the
 * GoogleBackupHelper singleton. The open, later and storage-button clicks then record an analytics
 * event, and the storage events pick their id from the current quota band. The activity is cast to
 * AppCompatActivity for these jumps, so it must be one.
 */
package com.miui.gallery.ui.homewidget.google;

import android.app.Activity;

import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.cloudcontrol.CloudControlManager;
import com.miui.gallery.cloudcontrol.FeatureProfile;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.homewidget.IBannerOperateHandle;
import com.miui.gallery.ui.homewidget.onedrive.IBannerStateCallBack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AppCompatActivity;

public class GoogleHandleImpl implements IBannerOperateHandle {
    /**
     * Held for the handler's whole life; it is wrapped in a WeakReference only when passed to the
     * helper.
     */
    public final Activity mContext;
    public final GoogleBannerShowController mShowController;
    public final IGlobalSyncState mSyncState;

    public GoogleHandleImpl(Activity activity) {
        this.mContext = activity;
        this.mShowController = new GoogleBannerShowController();
        this.mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();
    }

    public boolean isBannerMeetShowCondition() {
        return this.mShowController.isBannerMeetShowCondition();
    }

    public boolean isBannerTypeChanged() {
        return this.mShowController.isBannerTypeChanged();
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public boolean isBannerInShowTimes(String action) {
        return this.mShowController.isInShowTime(action);
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void positiveClick(String action, int entryPoint) {
        Map<String, Object> map = new HashMap<>();
        // 49, 51 and 52 are the hash codes of "1", "3" and "4", and 65535 is the char form of -1,
        // meaning no match. Only "1" sets branch 0; "3" and "4" are handled inline, and any other
        // action does nothing.
        char branch = 65535;
        int hash = action.hashCode();
        if (hash != 49) {
            if ((hash == 51 && action.equals("3")) || (hash == 52 && action.equals("4"))) {
                ExternalAccountInfo accountInfo = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().getAccountInfo();
                // A null account info passes a null account name instead of failing.
                GoogleBackupHelper.getSingleton().jumpToUpgradeStorage(new WeakReference<>((AppCompatActivity) this.mContext), accountInfo == null ? null : accountInfo.getAccountName(), entryPoint);
                syncClickTrack("80%_GetStorage", "90%__GetStorage", "100%_GetStorage");
            }
        } else if (action.equals("1")) {
            branch = 0;
        }
        if (branch == 0) {
            GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>((AppCompatActivity) this.mContext), "BANNER");
            map.put("tip", "403.102.1.1.29900");
            map.put("element_name", "open");
            GoogleSyncTrackUtils.trackClick(map);
        }
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void closeBtnClick(String action) {
        // The close event uses the live quota band, so below 80 no event is sent, but the show
        // config is still updated.
        syncClickTrack("80%_Close", "90%__Close", "100%_Close");
        updateShowConfig(action);
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void negativeClick(String action, boolean deleteBackupFile) {
        Map<String, Object> map = new HashMap<>();
        char branch = 65535;
        int hash = action.hashCode();
        if (hash != 49) {
            if ((hash == 51 && action.equals("3")) || (hash == 52 && action.equals("4"))) {
                // Storage banners open the quota tool without updating the show config, unlike the
                // later button on the turn-on banner.
                GoogleBackupHelper.getSingleton().jumpToOpenQuotaManagementToolInPhotos(new WeakReference<>((AppCompatActivity) this.mContext));
                syncClickTrack("80%_CleanUpSpace", "90%_CleanUpSpace", "100%_CleanUpSpace");
            }
        } else if (action.equals("1")) {
            branch = 0;
        }
        if (branch == 0) {
            // Declining the turn-on banner is recorded in the show controller before the click
            // event is sent.
            updateShowConfig(action);
            map.put("tip", "403.102.1.1.29900");
            map.put("element_name", "later");
            GoogleSyncTrackUtils.trackClick(map);
        }
    }

    /**
     * Picks the element name by quota band: 80–89 uses band80Name, 90–99 uses band90Name, 100 and above uses
     * band100Name. For example, 93 sends band90Name. Null or under 80 sends nothing. Usage is read fresh, so
     * the band can differ from the one the banner was built for.
     */
    public final void syncClickTrack(String band80Name, String band90Name, String band100Name) {
        Long storageQuotaUsagePercent = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().getStorageQuotaUsagePercent();
        if (storageQuotaUsagePercent != null && storageQuotaUsagePercent.longValue() >= ((long) 80)) {
            Map<String, Object> map = new HashMap<>();
            if (storageQuotaUsagePercent.longValue() < ((long) 90)) {
                map.put("tip", "403.102.1.1.40316");
                map.put("element_name", band80Name);
            } else if (storageQuotaUsagePercent.longValue() < ((long) 100)) {
                map.put("tip", "403.102.1.1.40317");
                map.put("element_name", band90Name);
            } else {
                map.put("tip", "403.102.1.1.40341");
                map.put("element_name", band100Name);
            }
            GoogleSyncTrackUtils.trackClick(map);
        }
    }

    public void updateShowConfig(String action) {
        this.mShowController.updateShowConfig(action);
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void onShowOrDismiss(String action, boolean isShow) {
        // Only a show is tracked; a dismiss does nothing here.
        if (isShow) {
            trackBannerExpose(action);
        }
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void checkOthers() {
        // The dialog appears only when cloud control reports ENABLE; any other status, including
        // null, skips it.
        if (FeatureProfile.Status.ENABLE.equals(CloudControlManager.getInstance().queryFeatureStatus("google-connect-dialog-show"))) {
            GoogleSyncUtil.INSTANCE.showConnectNotifyDialog((AppCompatActivity) this.mContext);
        }
    }

    @Override
    // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void getBannerDataState(IBannerStateCallBack iBannerStateCallBack) {
        // Both checks run even when the callback is null. The type check calls the show check
        // again and may rewrite the controller's stored tag, so it has an effect either way.
        boolean isBannerMeetShowCondition = isBannerMeetShowCondition();
        boolean isBannerTypeChanged = isBannerTypeChanged();
        if (iBannerStateCallBack != null) {
            iBannerStateCallBack.onDataStatePrepareSuccess(isBannerMeetShowCondition, isBannerTypeChanged);
        }
    }

    public void trackBannerExpose(String action) {
        // Uses the same hash dispatch as the click methods and adds action "2", which sends the
        // same exposure id as "1".
        char branch;
        int hash = action.hashCode();
        if (hash != 49) {
            if (hash != 50) {
                branch = ((hash == 51 && action.equals("3")) || (hash == 52 && action.equals("4"))) ? (char) 2 : 65535;
            } else {
                branch = action.equals("2") ? (char) 1 : 65535;
            }
        } else {
            branch = action.equals("1") ? (char) 0 : 65535;
        }
        if (branch == 0) {
            GoogleSyncTrackUtils.trackExpose("403.102.1.1.29896");
        } else if (branch == 1) {
            GoogleSyncTrackUtils.trackExpose("403.102.1.1.29896");
        } else if (branch == 2 && this.mSyncState.isBackupEnabled()) {
            Long storageQuotaUsagePercent = this.mSyncState.getStorageQuotaUsagePercent();
            if (storageQuotaUsagePercent != null && storageQuotaUsagePercent.longValue() >= 80) {
                if (storageQuotaUsagePercent.longValue() < ((long) 90)) {
                    GoogleSyncTrackUtils.trackExpose("403.102.1.1.40314");
                } else if (storageQuotaUsagePercent.longValue() < ((long) 100)) {
                    GoogleSyncTrackUtils.trackExpose("403.102.1.1.40315");
                } else {
                    GoogleSyncTrackUtils.trackExpose("403.102.1.1.40342");
                }
            }
        }
    }
}
