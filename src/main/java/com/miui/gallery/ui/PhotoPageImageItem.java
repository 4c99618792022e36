package com.miui.gallery.ui;

import android.content.Context;

/**
 * The page of a photo (not a video): its image is zoomed and moved in the photo view; once it leaves the screen it
 * shows fitted again. Written from its callers.
 */
public class PhotoPageImageItem extends PhotoPageItem {

    public PhotoPageImageItem(Context context) {
        super(context);
    }

    /** The pager shows another page: this one is fitted again for when it comes back. */
    public void onUnSelected() {
        if (mPhotoView.getScale() != 1.0f) {
            mPhotoView.setScale(1.0f);
        }
    }
}
