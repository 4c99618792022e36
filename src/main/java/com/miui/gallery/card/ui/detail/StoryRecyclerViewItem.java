/*
 * Grid thumbnail item for story album detail that differs from MicroThumbGridItem only by
 * reporting that it is not square.
 */
package com.miui.gallery.card.ui.detail;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.gallery.ui.MicroThumbGridItem;

public class StoryRecyclerViewItem extends MicroThumbGridItem {

    public StoryRecyclerViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSquareItem() {
        return false;
    }
}
