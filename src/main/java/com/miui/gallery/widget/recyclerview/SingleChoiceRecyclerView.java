/*
 * Provides a RecyclerView whose adapter base keeps one chosen position, marks the chosen item's
 * view as selected when binding, and handles taps on item views itself. A tap goes through
 * onClick, which asks the listener to leave the old item and take the new one, records the old one
 * as last chosen, and then moves the choice with setSelectedItemPosition, which redraws both
 * items. Subclasses supply holders and binding through onCreateSingleChoiceViewHolder and
 * onBindView. The adapter must be attached to a RecyclerView for taps to find their position.
 */
package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of which one item is chosen at a time (a theme, an AI image): its adapter keeps the chosen and the last
 * chosen position, a tap on an item chooses it and tells the listener of the change.
 */
public class SingleChoiceRecyclerView extends RecyclerView {
    public SingleChoiceRecyclerView(Context context) {
        super(context);
    }

    public SingleChoiceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoiceRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class SingleChoiceRecyclerViewAdapter<VH extends SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder>
            extends RecyclerView.Adapter<VH> implements View.OnClickListener {
        protected ItemSelectChangeListener mItemSelectChangeListener;
        /**
         * Item 0 is chosen from the start; -1 as the last chosen position means none.
         */
        private int mSelectedItemPosition = 0;
        private int mLastSelectedItemPosition = -1;
        private RecyclerView mRecyclerView;

        /** Told when an item is chosen (selected true) or left (false); true when it took the change. */
        public interface ItemSelectChangeListener {
            boolean onItemSelect(SingleChoiceRecyclerViewAdapter<?> adapter, int position, boolean selected);
        }

        public abstract VH onCreateSingleChoiceViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindView(@NonNull VH holder, int position);

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return onCreateSingleChoiceViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Selection state, position and click listener are set on every bind, before the
            // subclass's onBindView, so a recycled holder does not keep the state of the item it
            // showed before, and the subclass can read them.
            holder.setSelect(position == mSelectedItemPosition);
            holder.setItemPosition(position);
            holder.setItemViewOnClickListener(this);
            onBindView(holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // onClick needs the RecyclerView to find which holder a tapped view belongs to; while
            // the adapter is detached, taps do nothing.
            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mRecyclerView = null;
        }

        public void setItemSelectChangeListener(ItemSelectChangeListener listener) {
            mItemSelectChangeListener = listener;
        }

        /** The video editor's name for setItemSelectChangeListener. */
        public void setmItemSelectChangeListener(ItemSelectChangeListener listener) {
            setItemSelectChangeListener(listener);
        }

        public int getSelectedItemPosition() {
            return mSelectedItemPosition;
        }

        /** Chooses the item: the one chosen before is redrawn as not chosen, this one as chosen (payload 1). */
        public void setSelectedItemPosition(int position) {
            int old = mSelectedItemPosition;
            mSelectedItemPosition = position;
            // The old item is redrawn only when it differs and is still in range, so choosing the
            // same item again redraws it just once. Out-of-range positions, such as -1, are stored
            // but not redrawn. Payload 1 reaches onBindViewHolder(holder, position, payloads),
            // whose library default, not overridden here, does a full bind.
            if (old != position && old >= 0 && old < getItemCount()) {
                notifyItemChanged(old, 1);
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position, 1);
            }
        }

        public int getLastSelectedItemPosition() {
            return mLastSelectedItemPosition;
        }

        public void setLastSelectedItemPosition(int position) {
            mLastSelectedItemPosition = position;
        }

        public void clearLastSelectedPostion() {
            mLastSelectedItemPosition = -1;
        }

        /** A tap on an item: the listener is told that the chosen one is left and the tapped one chosen. */
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = mRecyclerView == null ? null : mRecyclerView.findContainingViewHolder(v);
            // The adapter position at tap time is used rather than the holder's stored item
            // position, which is set only at bind and can lag after inserts or moves.
            int position = holder == null ? RecyclerView.NO_POSITION : holder.getBindingAdapterPosition();
            // A tap on the item already chosen, or on a view no longer bound, changes nothing and
            // calls no listener.
            if (position == RecyclerView.NO_POSITION || position == mSelectedItemPosition) {
                return;
            }
            if (mItemSelectChangeListener != null) {
                mItemSelectChangeListener.onItemSelect(this, mSelectedItemPosition, false);
                // The last chosen position is stored after the leave call and before the choose
                // call, so it stays set even when the listener turns the new item down. The leave
                // call's result is not looked at.
                setLastSelectedItemPosition(mSelectedItemPosition);
                // A false answer keeps the old choice and nothing is redrawn. Without a listener,
                // the tap chooses the item directly.
                if (!mItemSelectChangeListener.onItemSelect(this, position, true)) {
                    return;
                }
            }
            setSelectedItemPosition(position);
        }

        public static class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
            /**
             * The position of the item bound last, or NO_POSITION before the first bind.
             */
            private int mItemPosition = RecyclerView.NO_POSITION;

            public SingleChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            public void setSelect(boolean selected) {
                itemView.setSelected(selected);
            }

            public void setItemPosition(int position) {
                mItemPosition = position;
            }

            public int getItemPosition() {
                return mItemPosition;
            }

            public void setItemViewOnClickListener(View.OnClickListener listener) {
                itemView.setOnClickListener(listener);
            }
        }
    }
}
