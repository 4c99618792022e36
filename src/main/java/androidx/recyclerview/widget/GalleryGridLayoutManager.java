package androidx.recyclerview.widget;

import android.content.Context;

/**
 * The grid layout of the gallery's media lists: a vertical grid of spanCount columns.
 */
public class GalleryGridLayoutManager extends GridLayoutManager {
    public GalleryGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
