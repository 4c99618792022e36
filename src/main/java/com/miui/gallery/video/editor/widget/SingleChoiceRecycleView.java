package com.miui.gallery.video.editor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.gallery.widget.recyclerview.SingleChoiceRecyclerView;

/**
 * The video editor's name for the gallery's single-choice list ({@link SingleChoiceRecyclerView}): its adapter
 * ({@code SingleChoiceRecyclerViewAdapter}) and holder ({@code SingleChoiceViewHolder}) are the same.
 */
public class SingleChoiceRecycleView extends SingleChoiceRecyclerView {
    public SingleChoiceRecycleView(Context context) {
        super(context);
    }

    public SingleChoiceRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoiceRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
