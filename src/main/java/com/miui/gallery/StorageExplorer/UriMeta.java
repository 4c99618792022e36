/*
 * A meta whose thumbnail is a preset drawable, returned for every requested size.
 */
package com.miui.gallery.StorageExplorer;

import android.graphics.drawable.Drawable;

public class UriMeta extends BaseMeta {
    public Drawable mDrawable;

    @Override
    public Drawable getThumbnail(int size) {
        return mDrawable;
    }

    protected UriMeta() {
        super(null);
    }
}
