/*
 * Gives every RecyclerView item except the first a fixed horizontal gap, placed on its left in
 * left-to-right layouts and on its right in right-to-left ones.
 */
package com.miui.gallery.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.util.ScreenUtils;

public class PeopleGroupItemDecoration extends RecyclerView.ItemDecoration {
    public int mSpacing = 0;

    public PeopleGroupItemDecoration(RecyclerView recyclerView, int spacing) {
        super();
        this.mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0, and -1 for a view no longer bound, get no gap, so with spacing 8 only the
        // second item onward shifts by 8 pixels.
        int position = parent.getChildAdapterPosition(view);
        if (ScreenUtils.isRtl(parent.getContext())) {
            if (position > 0) {
                outRect.set(0, 0, mSpacing, 0);
            }
        } else if(position > 0){
            outRect.set(mSpacing, 0, 0, 0);
        }
    }
}
