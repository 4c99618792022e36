/*
 * Adds an optional drawable to the gallery's single-choice list; it is painted after the children,
 * at the bounds of the selected item's view. setSingleChoiceAdapter only forwards to setAdapter,
 * with the single-choice adapter type, and dispatchDraw reads that adapter's selected position on
 * every draw.
 */
package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView;

/**
 * The video editor's name for the gallery's single-choice list ({@link SingleChoiceRecyclerView}): its adapter
 * ({@code SingleChoiceRecyclerViewAdapter}) and holder ({@code SingleChoiceViewHolder}) are the same. A select
 * drawable, when set, is drawn over the chosen item.
 */
public class SingleChoiceRecycleView extends SingleChoiceRecyclerView {
    private Drawable mSelectDrawable;

    public SingleChoiceRecycleView(Context context) {
        super(context);
    }

    public SingleChoiceRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoiceRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSingleChoiceAdapter(SingleChoiceRecyclerViewAdapter<?> adapter) {
        setAdapter(adapter);
    }

    public void setSelectDrawable(Drawable drawable) {
        mSelectDrawable = drawable;
        // Redraws so that a new drawable, or its removal with null, shows at once.
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the drawable lies over the selected item.
        super.dispatchDraw(canvas);
        // With no drawable, or an adapter of another type, only the normal drawing is done.
        if (mSelectDrawable == null || !(getAdapter() instanceof SingleChoiceRecyclerViewAdapter)) {
            return;
        }
        int selected = ((SingleChoiceRecyclerViewAdapter<?>) getAdapter()).getSelectedItemPosition();
        // Null when the selected row isn't laid out (for example, scrolled away); then nothing
        // extra is drawn.
        ViewHolder holder = findViewHolderForAdapterPosition(selected);
        if (holder != null) {
            View item = holder.itemView;
            // The bounds are the item's own box in list coordinates, so the drawable follows
            // scrolling.
            mSelectDrawable.setBounds(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
            mSelectDrawable.draw(canvas);
        }
    }
}
