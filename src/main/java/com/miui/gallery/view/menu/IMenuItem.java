package com.miui.gallery.view.menu;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.photoPage.bars.menuitem.DownloadOriginal;

/**
 * A photo page menu item as its delegate sees it: the menu item's id and title, whether the item shown needs its
 * original downloaded first (a cloud item of which only a thumbnail is on the device), and that download.
 */
public interface IMenuItem {
    int getItemId();

    CharSequence getTitle();

    boolean isNeedDownloadOriginal();

    void downloadOrigin(BaseDataItem item, OnDownloadListener listener);

    /** The download as {@link DownloadOriginal} tells it: the callback hears the original's path and the item. */
    default void downloadOrigin(BaseDataItem item, DownloadOriginal.DownloadCallback callback) {
        downloadOrigin(item, (OnDownloadListener) (id, downloaded) ->
                callback.downloadSuccess(downloaded.getOriginalPath(), downloaded));
    }

    /** Whether the item shown is among the favourites. */
    boolean isFavorite();

    /** Called with the item's id and the item once its original is on the device. */
    interface OnDownloadListener {
        void onDownloaded(long id, BaseDataItem item);
    }
}
