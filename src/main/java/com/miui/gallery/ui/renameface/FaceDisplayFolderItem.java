package com.miui.gallery.ui.renameface;

import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.model.DisplayFolderItem;

/**
 * A person as the people merge page lists it: its cover image with the face's region in it
 * (fractions of the image) and the image's orientation, by which the region is turned upright.
 */
class FaceDisplayFolderItem extends DisplayFolderItem {
    public final FaceRegionRectF mFacePosRelative;
    public final int orientation;
    /** A row that tells how the list is grouped rather than a person. */
    public final boolean isTip;

    FaceDisplayFolderItem(String name, String thumbnailPath, long localId, FaceRegionRectF facePosRelative) {
        super(name, thumbnailPath, localId);
        mFacePosRelative = facePosRelative;
        orientation = facePosRelative == null ? 0 : facePosRelative.orientation;
        isTip = false;
    }

    FaceDisplayFolderItem(boolean isTip) {
        mFacePosRelative = null;
        orientation = 0;
        this.isTip = isTip;
    }
}
