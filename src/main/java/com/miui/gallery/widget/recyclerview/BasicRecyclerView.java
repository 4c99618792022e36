package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/** The list that album rows nest inside a page's list: the gallery's list, with its item click listener. */
public class BasicRecyclerView extends GalleryRecyclerView {
    public BasicRecyclerView(Context context) {
        super(context);
    }

    public BasicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
