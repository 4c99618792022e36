/*
 * Lets the user drag a RecyclerView's items to new places by giving an ItemTouchHelper a callback
 * built from the Config; attachToRecyclerView must come before any drag, and release detaches the
 * helper. The callback refuses a drag when swapping is off or canStartDrag says no, and cancels it
 * when onBeforeDragItemStart says no. It passes each swap to onMoveItem and the swap listener, and
 * keeps the first and latest adapter positions of the drag. clearView hands those positions to
 * onBeforeDragItemEnd and onDragItemEnd, then sets both back to NO_POSITION. cancelDrag ends a
 * drag by detaching the helper and attaching it again.
 */
package com.miui.itemdrag;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.itemdrag.pinned.PinnedOnSwapItemListener;

/**
 * Stand-in for the vendor item-drag library (not served by any registry): long-press an item of a list to drag
 * it, the items it passes over swap places with it. It is built on AndroidX's ItemTouchHelper, which does the
 * touch handling, the long press and the moving; the callback decides which item may be dragged, moves the data
 * and hears the drag start and end; the swap listener hears each swap and the end. The vendor's effects
 * (enlarging the dragged item, the animation timings and interpolators of the config) are kept as given; the
 * enlargement is a plain scale of the dragged item.
 */
public class RecyclerViewDragItemManager {

    /** What the list lets the user drag and what a drag does to its data. */
    public interface OnDragCallback {
        /** Before an item is picked up; false keeps it in place. */
        default boolean onBeforeDragItemStart(RecyclerView.ViewHolder holder) {
            return true;
        }

        default void onTouchMoveWhenStartDrag(int x, int y) {
        }

        default boolean canStartDrag(RecyclerView.ViewHolder holder, int x, int y) {
            return true;
        }

        default void onDragItemStarted(RecyclerView.ViewHolder holder, int x, int y) {
        }

        default int onBeforeDragItemEnd(RecyclerView parent, int fromPosition, int toPosition, int flags) {
            return -1;
        }

        default void onDragItemEnd(int start, int end) {
        }

        /** Moves the data of the item at start to end; true when the list has moved the item itself. */
        default boolean onMoveItem(RecyclerView parent, int start, int end) {
            return false;
        }
    }

    /** Effects of the dragged item. */
    public abstract static class OnDragItemEffectCallback {
        public void onDragItemEnlarge(View view) {
        }

        public void onDragItemRestore(View view) {
        }
    }

    /** The drag settings (timings in ms; animation types 1 move, 2 remove, 3 add, 4 change). */
    public static class Config {
        final OnDragCallback mCallback;
        final OnDragItemEffectCallback mEffectCallback;
        final long mReturnToSourceDuration;
        final long mSwapHoverTime;
        final long mLongPressTimeout;

        Config(Builder builder) {
            mCallback = builder.mCallback;
            mEffectCallback = builder.mEffectCallback;
            mReturnToSourceDuration = builder.mReturnToSourceDuration;
            mSwapHoverTime = builder.mSwapHoverTime;
            mLongPressTimeout = builder.mLongPressTimeout;
        }

        public static class Builder {
            private final OnDragCallback mCallback;
            private OnDragItemEffectCallback mEffectCallback;
            private long mReturnToSourceDuration;
            private long mSwapHoverTime;
            private long mLongPressTimeout;

            public Builder(OnDragCallback callback) {
                mCallback = callback;
            }

            public Builder setDragItemReturnToSourcePositionAnimDuration(int duration) {
                mReturnToSourceDuration = duration;
                return this;
            }

            public Builder setSwapItemNeedHowLongHover(int time) {
                mSwapHoverTime = time;
                return this;
            }

            public Builder setAnimInterpolator(int type, Interpolator interpolator) {
                return this;
            }

            public Builder setAnimDuration(int type, int duration) {
                return this;
            }

            public Builder setLongPressTimeout(int timeout) {
                mLongPressTimeout = timeout;
                return this;
            }

            public Builder setOnDragItemEffectCallback(OnDragItemEffectCallback callback) {
                mEffectCallback = callback;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }

    private static final float ENLARGE_SCALE = 1.05f;

    private final Config mConfig;
    private ItemTouchHelper mTouchHelper;
    private RecyclerView mRecyclerView;
    private PinnedOnSwapItemListener mSwapItemListener;
    private boolean mSwapEnable = true;
    private boolean mEnlargeItemEnable;
    private int mDragFrom = RecyclerView.NO_POSITION;
    private int mDragTo = RecyclerView.NO_POSITION;

    public RecyclerViewDragItemManager(Config config) {
        mConfig = config;
    }

    public void setSwapEnableStatus(boolean enable) {
        mSwapEnable = enable;
    }

    public void setEnlargeItemEnable(boolean enable) {
        mEnlargeItemEnable = enable;
    }

    public void setSwapItemListener(PinnedOnSwapItemListener listener) {
        mSwapItemListener = listener;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView && mTouchHelper != null) {
            return;
        }
        release();
        mRecyclerView = recyclerView;
        mTouchHelper = new ItemTouchHelper(new DragCallback());
        mTouchHelper.attachToRecyclerView(recyclerView);
    }

    /** Ends a running drag where the item is. */
    public void cancelDrag() {
        if (mTouchHelper != null && mRecyclerView != null) {
            mTouchHelper.attachToRecyclerView(null);
            mTouchHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    public void release() {
        if (mTouchHelper != null) {
            mTouchHelper.attachToRecyclerView(null);
        }
        mTouchHelper = null;
        mRecyclerView = null;
    }

    private OnDragCallback callback() {
        return mConfig == null ? null : mConfig.mCallback;
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            OnDragCallback callback = callback();
            if (!mSwapEnable || (callback != null && !callback.canStartDrag(holder,
                    (int) holder.itemView.getX(), (int) holder.itemView.getY()))) {
                return 0;
            }
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return mSwapEnable;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            int from = source.getBindingAdapterPosition();
            int to = target.getBindingAdapterPosition();
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            OnDragCallback callback = callback();
            if (callback != null) {
                callback.onMoveItem(recyclerView, from, to);
            }
            mDragTo = to;
            if (mSwapItemListener != null) {
                mSwapItemListener.onSwapItem();
            }
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || holder == null) {
                return;
            }
            OnDragCallback callback = callback();
            if (callback != null && !callback.onBeforeDragItemStart(holder)) {
                cancelDrag();
                return;
            }
            mDragFrom = holder.getBindingAdapterPosition();
            mDragTo = mDragFrom;
            if (mEnlargeItemEnable) {
                holder.itemView.setScaleX(ENLARGE_SCALE);
                holder.itemView.setScaleY(ENLARGE_SCALE);
                if (mConfig != null && mConfig.mEffectCallback != null) {
                    mConfig.mEffectCallback.onDragItemEnlarge(holder.itemView);
                }
            }
            if (callback != null) {
                int x = (int) holder.itemView.getX();
                int y = (int) holder.itemView.getY();
                callback.onDragItemStarted(holder, x, y);
                callback.onTouchMoveWhenStartDrag(x, y);
            }
        }

        @Override
        public void onChildDraw(@NonNull android.graphics.Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder holder, float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
            OnDragCallback callback = callback();
            if (callback != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                callback.onTouchMoveWhenStartDrag((int) (holder.itemView.getLeft() + dX),
                        (int) (holder.itemView.getTop() + dY));
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            if (mConfig != null && mConfig.mEffectCallback != null) {
                mConfig.mEffectCallback.onDragItemRestore(holder.itemView);
            }
            OnDragCallback callback = callback();
            if (callback != null) {
                callback.onBeforeDragItemEnd(recyclerView, mDragFrom, mDragTo, 0);
                callback.onDragItemEnd(mDragFrom, mDragTo);
            }
            if (mSwapItemListener != null) {
                if (mDragFrom != mDragTo) {
                    mSwapItemListener.onSwapItemFinish();
                }
                mSwapItemListener.actionUpOrCancel();
            }
            mDragFrom = RecyclerView.NO_POSITION;
            mDragTo = RecyclerView.NO_POSITION;
        }

        @Override
        public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx,
                                         float animateDy) {
            if (mConfig != null && mConfig.mReturnToSourceDuration > 0) {
                return mConfig.mReturnToSourceDuration;
            }
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }
    }
}
