/*
 * Album page grid for cloud albums that never hides an album, sorts by the app's default order,
 * and doubles the config's title height as the transparent title area when
 * ApplicationHelper.isBig() holds.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class CloudAlbumView extends AlbumViewBase {

    public CloudAlbumView(GalleryActivity activity, SlotView.Spec spec, String path) {
        super(activity, spec, path);
        if (ApplicationHelper.isBig()) {
            // For example a configured title height of 60 gives a transparent title area of 120.
            transparentTitleHeight = ApplicationHelper.getConfigStrategy().getAlbumPageTitleViewHeight(getContext())
                    * 2.0F;
        }
    }

    @Override
    public boolean shouldHideAlbum() {
        return false;
    }

    @Override
    protected int getSortOrder() {
        return AlbumUtils.getDefaultSortOrder();
    }
}
