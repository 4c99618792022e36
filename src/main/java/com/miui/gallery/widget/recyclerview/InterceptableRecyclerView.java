package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's list that hands its adapter's changes to one observer the page sets
 * ({@link #setAdapterDataObserver}); the observer follows the list to a new adapter, and null detaches it.
 * Written from its callers.
 */
public class InterceptableRecyclerView extends GalleryRecyclerView {
    private AdapterDataObserver mAdapterDataObserver;

    public InterceptableRecyclerView(Context context) {
        super(context);
    }

    public InterceptableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The observer of the adapter's changes (the earlier one is detached); null detaches it. */
    public void setAdapterDataObserver(AdapterDataObserver observer) {
        Adapter<?> adapter = getAdapter();
        if (adapter != null && mAdapterDataObserver != null) {
            adapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        mAdapterDataObserver = observer;
        if (adapter != null && observer != null) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> old = getAdapter();
        if (old != null && mAdapterDataObserver != null) {
            old.unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null && mAdapterDataObserver != null) {
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
        }
    }
}
