/*
 * Shows a one-time popup guide about newly available network or USB devices, anchored to a given
 * view, for page 0 or page 1, each with its own run-once flag. Flags are set as soon as devices
 * are reported, so the guide appears at most once per page. Other page values never show a guide.
 * A guide still on screen is dismissed once both device kinds are gone.
 */
package com.miui.gallery.ui;

import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.settings.PreferenceHelper;

import miui.widget.GuidePopupWindow;

public class PopupGuide implements DeviceGuide.RefreshGuideListener {
    private View mAnchor;
    private int mCurrentPage;
    private GuidePopupWindow mNewDeviceGuide;

    public PopupGuide(View anchor, int currentPage) {
        this.mAnchor = anchor;
        this.mCurrentPage = currentPage;
    }

    @Override
    public void refreshGuide(boolean hasSmbDevice, boolean hasOtgDevice) {
        if (hasSmbDevice || hasOtgDevice) {
            boolean isGuideNeeded = false;
            if (this.mCurrentPage == 0) {
                // The flag is set before the guide is shown, so a failed show still counts as
                // shown.
                isGuideNeeded = !PreferenceHelper.sGetRunOnceFlag("new-popup-guide-shown-in-albumsetpage");
                PreferenceHelper.sSetRunOnceFlag("new-popup-guide-shown-in-albumsetpage");
            } else if (1 == this.mCurrentPage) {
                isGuideNeeded = !PreferenceHelper.sGetRunOnceFlag("new-popup-guide-shown-in-storageexplorerpage");
                // Page 1 also sets page 0's flag, so the guide will not appear on page 0
                // afterwards.
                PreferenceHelper.sSetRunOnceFlag("new-popup-guide-shown-in-albumsetpage");
                PreferenceHelper.sSetRunOnceFlag("new-popup-guide-shown-in-storageexplorerpage");
            }
            if (isGuideNeeded) {
                try {
                    this.mNewDeviceGuide = AppHelper.showPopupGuide(GalleryAppImpl.sGetAndroidContext(), R.string.gallery_new_device_guide, this.mAnchor);
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
            return;
        }
        // Neither device kind is present, so a guide shown earlier is dismissed.
        if (this.mNewDeviceGuide != null) {
            this.mNewDeviceGuide.dismiss();
        }
    }
}
