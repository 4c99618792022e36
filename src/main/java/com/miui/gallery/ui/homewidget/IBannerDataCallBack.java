/*
 * Receives prepared banner content; HomeTobBannerManager treats a null model as nothing to show.
 */
package com.miui.gallery.ui.homewidget;

public interface IBannerDataCallBack {
    void onDataPrepareSuccess(BannerUIModel model);
}
