package com.miui.epoxy.eventhook;

import android.view.View;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.epoxy.EpoxyViewHolder;

/**
 * Stand-in for the vendor's epoxy list library (com.miui.epoxy): a listener hook added to an adapter. For each
 * holder of the hook's class that the adapter makes, {@link #onBind} names the view that takes the listener and
 * {@link #onEvent} sets it up.
 */
public abstract class EventHook<VH extends EpoxyViewHolder> {
    private final Class<VH> mClass;

    public EventHook(Class<VH> clazz) {
        mClass = clazz;
    }

    public Class<VH> getHolderClass() {
        return mClass;
    }

    public abstract void onEvent(View view, VH viewHolder, EpoxyAdapter<?> adapter);

    public View onBind(VH viewHolder) {
        return null;
    }
}
