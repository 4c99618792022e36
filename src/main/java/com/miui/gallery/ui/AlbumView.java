/*
 * Album page view that decides whether its album is hidden and sorts either by the album's stored
 * order or, when sorting was not requested, by the default order.
 */
package com.miui.gallery.ui;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class AlbumView extends AlbumViewBase {

    private boolean mNeedSort;

    public AlbumView(GalleryActivity albumPage, SlotView.Spec slotViewSpec, String albumKey, boolean needSort) {
        super(albumPage, slotViewSpec, albumKey);
        mNeedSort = needSort;
        // On big devices the transparent title area is twice the configured title view height.
        if (ApplicationHelper.isBig()) {
            transparentTitleHeight = ApplicationHelper.getConfigStrategy().getAlbumPageTitleViewHeight(getContext()) * 2.0F;
        }
    }

    @Override
    public boolean shouldHideAlbum() {
        return AlbumUtils.shouldHideAlbum(mAlbumKey);
    }

    @Override
    protected int getSortOrder() {
        return mNeedSort ? AlbumUtils.getAlbumSortBy(mAlbumKey) : AlbumUtils.getDefaultSortOrder();
    }
}
