/*
 * A single-image view holder whose protected constructor passes null for both of the superclass's
 * constructor parameters.
 */
package com.miui.gallery.adapter;

import com.miui.gallery.widget.recyclerview.AbsSingleImageViewHolder;

import java.util.List;

class PickGroupCoverAdapter$SingleImageViewHolder extends AbsSingleImageViewHolder {

    protected PickGroupCoverAdapter$SingleImageViewHolder() {
        super(null, null);
    }

    @Override
    public void bindData(int position, int count, List<Object> extras) {
        throw new NullPointerException();
    }
}
