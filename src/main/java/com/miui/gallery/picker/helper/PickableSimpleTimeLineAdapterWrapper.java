/*
 * Adds sticky-header support to the pickable wrapper by forwarding header calls to the wrapped
 * adapter. The constructor keeps that adapter as either the simple or the base header interface.
 * Item views still go through the parent's getView, so picking works the same as in flat grids.
 */
package com.miui.gallery.picker.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * A wrapper for a sticky grid headers cursor adapter to make it pickable.
 */
public class PickableSimpleTimeLineAdapterWrapper extends PickableSimpleAdapterWrapper
        implements StickyGridHeadersSimpleAdapter, StickyGridHeadersBaseAdapter {
    private StickyGridHeadersSimpleAdapter mSimpleAdapter;
    private StickyGridHeadersBaseAdapter mBaseAdapter;

    public PickableSimpleTimeLineAdapterWrapper(Picker p, CursorAdapter wrapped) {
        super(p, wrapped);
        // Only one of the two fields is set. The simple interface is checked first, so an adapter
        // implementing both is kept as simple, and any other adapter is rejected.
        if (wrapped instanceof StickyGridHeadersSimpleAdapter) {
            mSimpleAdapter = (StickyGridHeadersSimpleAdapter) wrapped;
        } else if (wrapped instanceof StickyGridHeadersBaseAdapter) {
            mBaseAdapter = (StickyGridHeadersBaseAdapter) wrapped;
        } else {
            throw new IllegalArgumentException("Adapter must be a StickyGridHeadersSimpleAdapter");
        }
    }

    @Override
    public long getHeaderId(int position) {
        // With a base adapter there is no header id to forward, so every position reports 0.
        return mSimpleAdapter != null ? mSimpleAdapter.getHeaderId(position) : 0;
    }

    @Override
    public int getCountForHeader(int header) {
        return mBaseAdapter.getCountForHeader(header);
    }

    @Override
    public int getNumHeaders() {
        return mBaseAdapter.getNumHeaders();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Falls through to the base adapter, then to null, depending on which field the
        // constructor set.
        return mSimpleAdapter != null ? mSimpleAdapter.getHeaderView(position, convertView, parent) :
                mBaseAdapter != null ? mBaseAdapter.getHeaderView(position, convertView, parent) : null;
    }

    @Override
    public boolean shouldDrawDivider() {
        return mSimpleAdapter != null ? mSimpleAdapter.shouldDrawDivider() :
                mBaseAdapter != null ? mBaseAdapter.shouldDrawDivider() : false;
    }

    @Override
    public View getDividerView(int position, View convertView, ViewGroup parent) {
        return mSimpleAdapter != null ? mSimpleAdapter.getDividerView(position, convertView, parent) :
                mBaseAdapter != null ? mBaseAdapter.getDividerView(position, convertView, parent) : null;
    }
}
