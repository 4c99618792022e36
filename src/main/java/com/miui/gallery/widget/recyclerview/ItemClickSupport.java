package com.miui.gallery.widget.recyclerview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item clicks of a RecyclerView: a single tap on an item tells the listener the item, its adapter position and
 * id and the tap's place in the list. One support a list ({@link #addTo}); it can be taken off for a while
 * ({@link #removeFromTemp}) and put back ({@link #recoverFromTemp}).
 */
public class ItemClickSupport {
    private static final Map<RecyclerView, WeakReference<ItemClickSupport>> sSupports = new WeakHashMap<>();
    private static final Map<RecyclerView, ItemClickSupport> sTemp = new WeakHashMap<>();

    private final RecyclerView mRecyclerView;
    private final GestureDetector mGestureDetector;
    private OnItemClickListener mOnItemClickListener;
    private boolean mIsClickedItemRecyclable = true;

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            return false;
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return performItemClick(e.getX(), e.getY());
                    }
                });
        recyclerView.addOnItemTouchListener(mTouchListener);
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        synchronized (sSupports) {
            ItemClickSupport support = get(sSupports.get(recyclerView));
            if (support == null) {
                support = new ItemClickSupport(recyclerView);
                sSupports.put(recyclerView, new WeakReference<>(support));
            }
            return support;
        }
    }

    /** The list's support, null when it has none. */
    public static ItemClickSupport from(RecyclerView recyclerView) {
        synchronized (sSupports) {
            return get(sSupports.get(recyclerView));
        }
    }

    private static ItemClickSupport get(WeakReference<ItemClickSupport> ref) {
        return ref != null ? ref.get() : null;
    }

    public static void removeFrom(RecyclerView recyclerView) {
        synchronized (sSupports) {
            ItemClickSupport support = get(sSupports.remove(recyclerView));
            if (support != null) {
                recyclerView.removeOnItemTouchListener(support.mTouchListener);
            }
        }
    }

    /** Takes the list's support off (its clicks are not heard) until {@link #recoverFromTemp}. */
    public static void removeFromTemp(RecyclerView recyclerView) {
        synchronized (sSupports) {
            ItemClickSupport support = get(sSupports.remove(recyclerView));
            if (support != null) {
                recyclerView.removeOnItemTouchListener(support.mTouchListener);
                sTemp.put(recyclerView, support);
            }
        }
    }

    public static void recoverFromTemp(RecyclerView recyclerView) {
        synchronized (sSupports) {
            ItemClickSupport support = sTemp.remove(recyclerView);
            if (support != null && !sSupports.containsKey(recyclerView)) {
                recyclerView.addOnItemTouchListener(support.mTouchListener);
                sSupports.put(recyclerView, new WeakReference<>(support));
            }
        }
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /** false: the clicked item's holder is kept from recycling while its click is handled. */
    public ItemClickSupport setIsClickedItemRecyclable(boolean recyclable) {
        mIsClickedItemRecyclable = recyclable;
        return this;
    }

    /** Tells the listener of the item under (x, y) in the list; true when the listener handled it. */
    public boolean performItemClick(float x, float y) {
        if (mOnItemClickListener == null) {
            return false;
        }
        View child = mRecyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return false;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (!mIsClickedItemRecyclable) {
            holder.setIsRecyclable(false);
        }
        try {
            boolean handled = mOnItemClickListener.onItemClick(mRecyclerView, child, position, holder.getItemId(), x, y);
            if (handled) {
                child.playSoundEffect(SoundEffectConstants.CLICK);
            }
            return handled;
        } finally {
            if (!mIsClickedItemRecyclable) {
                holder.setIsRecyclable(true);
            }
        }
    }

    public interface OnItemClickListener {
        boolean onItemClick(RecyclerView parent, View view, int position, long id, float x, float y);
    }
}
