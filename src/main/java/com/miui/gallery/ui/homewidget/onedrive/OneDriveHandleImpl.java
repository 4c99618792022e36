/*
 * Handles the OneDrive banner on the home page for a host activity. It answers show and
 * type-change queries through its own OneDriveBannerShowController and turns button presses into
 * the OneDrive install, setup or account-upgrade flows. getBannerDataState runs both checks on the
 * work handler in a fixed order and hands the results to an IBannerStateCallBack. Expose and click
 * tracking is posted to the same handler, so callers return at once.
 */
package com.miui.gallery.ui.homewidget.onedrive;

import android.app.Activity;

import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.ui.homewidget.IBannerOperateHandle;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.Map;

public class OneDriveHandleImpl implements IBannerOperateHandle {
    public final Activity mContext;
    public final OneDriveDataHelper mDataHelper;
    /**
     * Created per handler, so the last condition tag this controller keeps lasts as long as this
     * handler.
     */
    public final OneDriveBannerShowController mShowController;

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void closeBtnClick(String action) {
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void checkOthers() {
    }

    public OneDriveHandleImpl(Activity context) {
        this.mContext = context;
        this.mDataHelper = OneDriveDataHelper.getInstance();
        this.mShowController = new OneDriveBannerShowController();
    }

    public boolean isBannerMeetShowCondition() {
        // Backup-status tracking is queued each time eligibility is checked; the check itself runs
        // synchronously on the caller's thread.
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveHandleImpl.this.trackBackupStatus();
            }
        });
        return this.mShowController.isBannerMeetShowCondition();
    }

    public final void trackBackupStatus() {
        OneDriveTrackUtils.trackBackupStatus(this.mDataHelper.isBackupOn());
    }

    public boolean isBannerTypeChanged() {
        return this.mShowController.isBannerTypeChanged();
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public boolean isBannerInShowTimes(String type) {
        return this.mShowController.isInShowTime(type);
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void negativeClick(String type, boolean enable) {
        trackBannerClick(type, true, false);
        // Tracks a banner click on the non-positive button, then updates the controller's show
        // config for this type.
        updateShowConfig(type);
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void positiveClick(String type, int abtTestInfo) {
        trackBannerClick(type, true, true);
        // Without the OneDrive app installed, every type leads to the install flow and setup or
        // upgrade is not attempted.
        if (!this.mDataHelper.isOneDriveInstalled()) {
            this.mDataHelper.startOneDriveInstall(this.mContext, 0);
            return;
        }
        // type must be non-null. "1" and "2" start the setup process, "3" and "4" start the
        // account upgrade, and any other value does nothing beyond the tracked click.
        char c = 65535;
        switch (type.hashCode()) {
            case 49:
                if (type.equals("1")) {
                    c = 0;
                    break;
                }
                break;
            case 50:
                if (type.equals("2")) {
                    c = 1;
                    break;
                }
                break;
            case 51:
                if (type.equals("3")) {
                    c = 2;
                    break;
                }
                break;
            case 52:
                if (type.equals("4")) {
                    c = 3;
                    break;
                }
                break;
        }
        if (c == 0 || c == 1) {
            this.mDataHelper.startOneDriveSetupProcess(this.mContext, 0);
        } else if (c != 2 && c != 3) {
        } else {
            this.mDataHelper.startOneDriveAccountUpgrade(this.mContext, 0);
        }
    }

    public void updateShowConfig(String type) {
        this.mShowController.updateShowConfig(type);
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void onShowOrDismiss(String action, boolean show) {
        // The helper is told about both showing and dismissing; only showing is tracked as an
        // expose.
        OneDriveDataHelper.getInstance().notifyBannerEvent(action, show);
        if (show) {
            trackBannerExpose(action);
        }
    }

    @Override // com.miui.gallery.ui.homewidget.IBannerOperateHandle
    public void getBannerDataState(final IBannerStateCallBack stateCallBack) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveHandleImpl.this.loadBannerDataState(stateCallBack);
            }
        });
    }

    public final void loadBannerDataState(IBannerStateCallBack stateCallBack) {
        // isBannerTypeChanged returns false when not eligible and otherwise updates the
        // controller's stored tag, so each state load advances the tag at most once.
        boolean isBannerMeetShowCondition = isBannerMeetShowCondition();
        boolean isBannerTypeChanged = isBannerTypeChanged();
        if (stateCallBack != null) {
            // The callback runs on the work thread; with a null callback the tag is still updated.
            stateCallBack.onDataStatePrepareSuccess(isBannerMeetShowCondition, isBannerTypeChanged);
        }
    }

    public void trackBannerExpose(final String action) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveHandleImpl.this.doTrackBannerExpose(action);
            }
        });
    }

    public final void doTrackBannerExpose(String action) {
        OneDriveTrackUtils.trackExpose(getTrackParam(action, false, false));
    }

    public void trackBannerClick(final String action, final boolean isBannerClick, final boolean isPositiveBtn) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveHandleImpl.this.doTrackBannerClick(action, isBannerClick, isPositiveBtn);
            }
        });
    }

    public final void doTrackBannerClick(String action, boolean isBannerClick, boolean isPositiveBtn) {
        OneDriveTrackUtils.trackClick(getTrackParam(action, isBannerClick, isPositiveBtn));
    }

    public final Map<String, Object> getTrackParam(String action, boolean isBannerClick, boolean isPositive) {
        // Common params are built as from the backup activity, so they carry a storage type. "1"
        // and "2" get their own click or expose tips, "open" or "later", and the A/B group set
        // when the banner icon was chosen. "3" and "4" get other tips with "upgrade" or "later",
        // and other actions keep only the common params. action must be non-null.
        Map<String, Object> params = OneDriveTrackUtils.getTrackCommonParam(true);
        char c = 65535;
        switch (action.hashCode()) {
            case 49:
                if (action.equals("1")) {
                    c = 0;
                    break;
                }
                break;
            case 50:
                if (action.equals("2")) {
                    c = 1;
                    break;
                }
                break;
            case 51:
                if (action.equals("3")) {
                    c = 2;
                    break;
                }
                break;
            case 52:
                if (action.equals("4")) {
                    c = 3;
                    break;
                }
                break;
        }
        if (c == 0 || c == 1) {
            // Expose events pass isBannerClick false, so they never carry element_name.
            params.put("tip", isBannerClick ? "403.101.2.1.29160" : "403.101.2.1.29158");
            if (isBannerClick) {
                params.put("element_name", isPositive ? "open" : "later");
            }
            params.put("ab_test", this.mDataHelper.getAbTest());
        } else if (c == 2 || c == 3) {
            params.put("tip", isBannerClick ? "403.101.2.1.29171" : "403.101.2.1.29169");
            if (isBannerClick) {
                params.put("element_name", isPositive ? "upgrade" : "later");
            }
        }
        return params;
    }
}
