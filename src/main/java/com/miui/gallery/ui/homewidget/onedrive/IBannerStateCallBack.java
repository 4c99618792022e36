/*
 * Callback reporting whether the banner may show and whether its type changed.
 */
package com.miui.gallery.ui.homewidget.onedrive;

public interface IBannerStateCallBack {
    void onDataStatePrepareSuccess(boolean meetShowCondition, boolean typeChanged);
}
