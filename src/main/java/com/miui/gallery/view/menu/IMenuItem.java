package com.miui.gallery.view.menu;

import com.miui.gallery.model.BaseDataItem;

/**
 * A photo page menu item as its delegate sees it: the menu item's id and title, whether the item shown needs its
 * original downloaded first (a cloud item of which only a thumbnail is on the device), and that download.
 */
public interface IMenuItem {
    int getItemId();

    CharSequence getTitle();

    boolean isNeedDownloadOriginal();

    void downloadOrigin(BaseDataItem item, OnDownloadListener listener);

    /** Called with the item's id and the item once its original is on the device. */
    interface OnDownloadListener {
        void onDownloaded(long id, BaseDataItem item);
    }
}
