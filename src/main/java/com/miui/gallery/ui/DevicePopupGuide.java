/*
 * Decides whether the device entry on the active gallery page is shown, and whether a one-time
 * popup guide points at it, from how many SMB and OTG devices were found. Search results and media
 * actions post their count updates to a handler created with the instance, so counts change and
 * refreshes run on that handler's thread. Every count update and every anchor change reruns the
 * same refresh logic.
 */
package com.miui.gallery.ui;

import android.os.Handler;
import android.view.View;

import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.StorageExplorer.SmbDeviceSearchManager;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.settings.PreferenceHelper;

import java.util.List;

import miui.widget.GuidePopupWindow;

public class DevicePopupGuide implements SmbDeviceSearchManager.SearchDoneListener {
    private static DevicePopupGuide sInstance;
    private View mActiveAnchor;
    private int mActivePage;
    private Handler mMainHandler = new Handler();
    private GuidePopupWindow mNewDeviceGuide;
    private int mOtgCount = 0;
    private int mSmbCount = 0;

    public static DevicePopupGuide sGetInstance() {
        if (sInstance == null) {
            sInstance = new DevicePopupGuide();
        }
        return sInstance;
    }

    public void setActiveAnchor(int page, View anchor) {
        this.mActivePage = page;
        this.mActiveAnchor = anchor;
        // Refreshing at once applies the current device counts to the newly set anchor.
        refreshGuide();
    }

    public void onSearchDone(final List<String> devices) {
        this.mMainHandler.post(new Runnable() {
            public void run() {
                DevicePopupGuide.this.mSmbCount = devices.size();
                DevicePopupGuide.this.refreshGuide();
            }
        });
    }

    private void refreshGuide() {
        int i = 0;
        // A page of -1 or a missing anchor leaves nothing to update.
        if (-1 != this.mActivePage && this.mActiveAnchor != null) {
            if (this.mActivePage == 0) {
                View view = this.mActiveAnchor;
                // The anchor becomes GONE (8) with no devices and VISIBLE (0) otherwise; for
                // example, 0 SMB plus 1 OTG device gives a sum of 1, so it stays visible.
                if (this.mSmbCount + this.mOtgCount <= 0) {
                    i = 8;
                }
                view.setVisibility(i);
                return;
            }
            boolean shouldShow;
            if (this.mSmbCount + this.mOtgCount > 0) {
                shouldShow = false;
                if (1 == this.mActivePage) {
                    // The flag is read before it is set, so the guide appears only the first time
                    // this page sees devices.
                    shouldShow = !PreferenceHelper.sGetRunOnceFlag("popup-guide-shown-in-albumsetpage");
                    PreferenceHelper.sSetRunOnceFlag("popup-guide-shown-in-albumsetpage");
                } else if (2 == this.mActivePage) {
                    shouldShow = !PreferenceHelper.sGetRunOnceFlag("popup-guide-shown-in-storageexplorerpage");
                    // Showing the guide on the storage explorer page also marks the album set page
                    // as shown, so it will not appear there later.
                    PreferenceHelper.sSetRunOnceFlag("popup-guide-shown-in-albumsetpage");
                    PreferenceHelper.sSetRunOnceFlag("popup-guide-shown-in-storageexplorerpage");
                }
                if (shouldShow) {
                    this.mNewDeviceGuide = AppHelper.showPopupGuide(GalleryAppImpl.sGetAndroidContext(), 2131624434, this.mActiveAnchor);
                }
            } else if (this.mNewDeviceGuide != null) {
                this.mNewDeviceGuide.dismiss();
            }
        }
    }

    public void onMediaAction() {
        this.mMainHandler.post(new Runnable() {
            public void run() {
                // OTG presence is counted as 0 or 1, never as a device total.
                DevicePopupGuide.this.mOtgCount = OtgDevicesDetector.detect() ? 1 : 0;
                DevicePopupGuide.this.refreshGuide();
            }
        });
    }
}
