package com.miui.gallery.widget.recyclerview;

import android.view.View;

/**
 * The holder of a child cell of a grouped list, which binds its data itself from its group and
 * child position.
 */
public abstract class AbsViewHolder extends BaseViewHolder {
    public AbsViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(int groupPosition, int childPosition, java.util.List<Object> payloads);
}
