package com.miui.gallery.widget.editwrapper;

import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.adapter.BaseMediaAdapter;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.ui.Checkable;
import com.miui.gallery.ui.PhotoSelectedDataHelper;
import com.miui.gallery.widget.recyclerview.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The multiple choice of a media list (a RecyclerView): a long press on an item (when the choice mode is enabled
 * and the long-click check lets it) starts the action mode with that item checked; in the action mode a tap checks
 * or unchecks an item, otherwise it goes to the item click listener. The listener hears the action mode and each
 * check change; the checked items are read by position, id or as {@link CheckableAdapter.CheckedItem}s. Cells that
 * are {@link Checkable} show the state. Ending the action mode clears the choice.
 */
public class EditableListViewWrapper {
    /** How long a press waits before it starts the action mode, in ms. */
    public static final long START_ACTION_DELAY_TIME = 300L;

    /** Whether a long press on the item may start the choice. */
    public interface OnLongClickCheck {
        boolean canNext(RecyclerView recyclerView, View view, int position, long id);
    }

    /** Runs when a cell is bound (shown), with its adapter position. */
    public interface OnBindViewHolderHook {
        void onBind(RecyclerView.ViewHolder holder, int position);
    }

    /** Hears a check change by the item's id. */
    public interface OnCheckStateChangeListener {
        void onCheckStateChanged(long id, boolean checked);
    }

    /** Hears the checks made on the photo page opened from the list. */
    /** Sees every touch on the list before the list handles it. */
    public interface OnTouchCallback {
        void onTouch(View view, MotionEvent event);
    }

    public interface OnHandleChoiceDataChangeListener {
        void onChoiceDataChanged(PhotoSelectedDataHelper.ChangeModel model);
    }

    private final RecyclerView mRecyclerView;
    private Fragment mOwner;
    private RecyclerView.Adapter<?> mAdapter;
    private MultiChoiceModeListener mListener;
    private ItemClickSupport.OnItemClickListener mOnItemClickListener;
    private OnLongClickCheck mLongClickCheck;
    private OnBindViewHolderHook mBindHook;
    private OnCheckStateChangeListener mCheckStateChangeListener;
    private OnHandleChoiceDataChangeListener mChoiceDataChangeListener;
    private final TreeMap<Integer, Long> mChecked = new TreeMap<>();
    /** The checked positions in the order that they were checked. */
    private final java.util.LinkedHashSet<Integer> mCheckOrder = new java.util.LinkedHashSet<>();
    private OnTouchCallback mTouchCallback;
    private RecyclerView.OnScrollListener mScrollListener;
    private boolean mActionModeItemAnim = true;
    private ActionMode mActionMode;
    private boolean mChoiceModeEnabled;
    private boolean mEnterWithLongClick;
    private boolean mScrollPickEnable = true;
    private boolean mContinuousPick = true;
    private boolean mMoveCheck;
    private boolean mShouldHideSelectAll;
    private boolean mNeedUpdateFromOut;
    private int mUnSupportChoiceItemCount;
    private int mCountFromOut;
    private String mHandleTouchAnimItemType;
    /** Plays the press feedback of the cells of {@link #mHandleTouchAnimItemType}. */
    private EditableListViewItemAnimHelper mItemAnimHelper = new EditableListViewItemAnimHelper.Builder()
            .withDownEnlargeAnim().withUpNarrowAnim().build();

    public EditableListViewWrapper(RecyclerView recyclerView) {
        this(recyclerView, null);
    }

    public EditableListViewWrapper(RecyclerView recyclerView, Fragment owner) {
        mRecyclerView = recyclerView;
        mOwner = owner;
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this::onItemClick);
        GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        onItemLongPress(e.getX(), e.getY());
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (mTouchCallback != null) {
                    mTouchCallback.onTouch(rv, e);
                }
                detector.onTouchEvent(e);
                return false;
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                showCheckState(view, position);
                if (mActionModeItemAnim && mHandleTouchAnimItemType != null
                        && mHandleTouchAnimItemType.equals(view.getClass().getSimpleName())) {
                    mItemAnimHelper.setTouchListenerForItemView(view);
                }
                if (mBindHook != null) {
                    mBindHook.onBind(holder, position);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The screen whose activity the action mode runs in. */
    public void attachOwner(Fragment owner) {
        mOwner = owner;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    /** Whether the cells of the touch-animated type play their press feedback. */
    public void enableActionModeItemAnim(boolean enable) {
        mActionModeItemAnim = enable;
    }

    public void setOnTouchCallback(OnTouchCallback callback) {
        mTouchCallback = callback;
    }

    /** Listens to the list's scrolling in place of the listener set before. */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = listener;
        if (listener != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }

    /** The checked positions in the order that they were checked. */
    public List<Integer> getCheckedItemOrderedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (Integer position : mCheckOrder) {
            if (mChecked.containsKey(position)) {
                positions.add(position);
            }
        }
        for (Integer position : mChecked.keySet()) {
            if (!positions.contains(position)) {
                positions.add(position);
            }
        }
        return positions;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    /** The spans that the item takes in a grid of spanCount: the adapter's when it tells them, else one. */
    public int getSpanSize(int position, int spanCount) {
        if (mAdapter instanceof com.miui.gallery.widget.recyclerview.SpanSizeProvider) {
            return Math.min(spanCount, ((com.miui.gallery.widget.recyclerview.SpanSizeProvider) mAdapter).getSpanSize(position));
        }
        return 1;
    }

    /** The column that the item starts in: the adapter's when it tells it, else the position's place in a row. */
    public int getSpanIndex(int position, int spanCount) {
        if (mAdapter instanceof com.miui.gallery.widget.recyclerview.SpanSizeProvider) {
            int index = ((com.miui.gallery.widget.recyclerview.SpanSizeProvider) mAdapter).getSpanIndex(position, spanCount);
            if (index >= 0) {
                return index;
            }
        }
        return spanCount > 0 ? position % spanCount : 0;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void enableChoiceMode(boolean enable) {
        mChoiceModeEnabled = enable;
    }

    public void enableChoiceMode(boolean enable, OnLongClickCheck check) {
        mChoiceModeEnabled = enable;
        mLongClickCheck = check;
    }

    public void enterChoiceModeWithLongClick(boolean enter) {
        mEnterWithLongClick = enter;
    }

    /** Whether a drag across items checks them (kept for the list; a tap checks one item here). */
    public void setScrollPickEnable(boolean enable) {
        mScrollPickEnable = enable;
    }

    public void setEnableContinuousPick(boolean enable) {
        mContinuousPick = enable;
    }

    public void setMoveCheck(boolean moveCheck) {
        mMoveCheck = moveCheck;
    }

    /** The cell type (its class's simple name) that plays the press feedback. */
    public void setHandleTouchAnimItemType(String itemType) {
        mHandleTouchAnimItemType = itemType;
    }

    /** The press feedback, played by the cells of the first of these types (their class's simple names). */
    public void setEditableListViewItemAnimHelper(EditableListViewItemAnimHelper helper, String[] itemTypes) {
        mItemAnimHelper = helper;
        mHandleTouchAnimItemType = itemTypes != null && itemTypes.length > 0 ? itemTypes[0] : null;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /** Puts a pressed cell back (the fast scroller took the touch). */
    public void reductionTouchView() {
        mItemAnimHelper.reductionTouchView();
    }

    public void setShouldHidSelectAll(boolean hide) {
        mShouldHideSelectAll = hide;
    }

    /** How many items can never be checked: select all leaves them out of its count. */
    public void setUnSupportChoiceItemCount(int count) {
        mUnSupportChoiceItemCount = count;
    }

    /** Whether the checked count is the one that the screen gives ({@link #updateSelectedCountFromOut}). */
    public void setIsNeedUpdateFromOut(boolean need) {
        mNeedUpdateFromOut = need;
    }

    public void updateSelectedCountFromOut(int count) {
        mCountFromOut = count;
    }

    /** The hook runs for each bound cell; the flag is kept with it. */
    public void setOnBindViewHolderHook(OnBindViewHolderHook hook, boolean enable) {
        mBindHook = enable ? hook : null;
    }

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        mCheckStateChangeListener = listener;
    }

    public void setOnHandleChoiceDataChangeListener(OnHandleChoiceDataChangeListener listener) {
        mChoiceDataChangeListener = listener;
    }

    /** Hands the checks made on the photo page to the screen. */
    public void handleChoiceDataChange(PhotoSelectedDataHelper.ChangeModel model) {
        if (mChoiceDataChangeListener != null) {
            mChoiceDataChangeListener.onChoiceDataChanged(model);
        }
    }

    public boolean isInActionMode() {
        return mActionMode != null;
    }

    public boolean isInChoiceMode() {
        return mActionMode != null;
    }

    /** Starts the action mode (nothing checked yet); false when the choice mode is off or running already. */
    public boolean startActionMode() {
        if (!mChoiceModeEnabled || mActionMode != null) {
            return false;
        }
        mActionMode = mRecyclerView.startActionMode(new ModeCallback());
        if (mActionMode != null) {
            refreshVisibleCells();
        }
        return mActionMode != null;
    }

    public void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /** Checks or unchecks the item at the position and tells the listeners. */
    public void setItemCheckedState(int position, boolean checked) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        long id = mAdapter.getItemId(position);
        boolean was = mChecked.containsKey(position);
        if (was == checked) {
            return;
        }
        if (checked) {
            mChecked.put(position, id);
            mCheckOrder.add(position);
        } else {
            mChecked.remove(position);
            mCheckOrder.remove(position);
        }
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            showCheckState(holder.itemView, position);
        }
        if (mCheckStateChangeListener != null) {
            mCheckStateChangeListener.onCheckStateChanged(id, checked);
        }
        if (mListener != null) {
            mListener.onItemCheckedStateChanged(mActionMode, position, id, checked);
        }
    }

    /** Checks every item or none, and tells the listener once. */
    public void setAllItemsCheckState(boolean checked) {
        mChecked.clear();
        mCheckOrder.clear();
        if (checked && mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mChecked.put(i, mAdapter.getItemId(i));
            }
        }
        refreshVisibleCells();
        if (mListener != null) {
            mListener.onAllItemsCheckedStateChanged(mActionMode, checked);
        }
    }

    /** Whether all the items that may be checked are. */
    public boolean isAllItemsChecked() {
        return mAdapter != null && mChecked.size() >= mAdapter.getItemCount() - mUnSupportChoiceItemCount;
    }

    public int getCheckedItemCount() {
        return mNeedUpdateFromOut ? mCountFromOut : mChecked.size();
    }

    public int getCheckedCount() {
        return getCheckedItemCount();
    }

    /** The checked positions, in list order. */
    public List<Integer> getCheckedPositions() {
        return new ArrayList<>(mChecked.keySet());
    }

    /** The checked items' ids, in list order. */
    public long[] getCheckedItemIds() {
        long[] ids = new long[mChecked.size()];
        int i = 0;
        for (Long id : mChecked.values()) {
            ids[i++] = id;
        }
        return ids;
    }

    /** The checked media with their files, for a media list's adapter; empty for another adapter. */
    public List<CheckableAdapter.CheckedItem> getCheckedItems() {
        List<CheckableAdapter.CheckedItem> items = new ArrayList<>();
        if (!(mAdapter instanceof BaseMediaAdapter)) {
            return items;
        }
        BaseMediaAdapter adapter = (BaseMediaAdapter) mAdapter;
        for (int position : mChecked.keySet()) {
            if (position >= adapter.getItemCount()) {
                continue;
            }
            items.add(new CheckableAdapter.CheckedItem.Builder()
                    .setId(adapter.getItemKey(position))
                    .setMicroThumbnailFile(adapter.getMicroThumbFilePath(position))
                    .setThumbnailFile(adapter.getOptimalThumbFilePath(position))
                    .setOriginFile(adapter.getBindImagePath(position))
                    .setMimeType(adapter.getMimeType(position))
                    .setIsBurst(adapter.isBurst(position))
                    .setBurstCount(adapter.getBurstCount(position))
                    .build());
        }
        return items;
    }

    /** Unchecks everything without telling the listener (the list's data went away). */
    public void clear() {
        mChecked.clear();
        mCheckOrder.clear();
        refreshVisibleCells();
    }

    private boolean onItemClick(RecyclerView parent, View view, int position, long id, float x, float y) {
        if (mActionMode != null) {
            setItemCheckedState(position, !mChecked.containsKey(position));
            return true;
        }
        return mOnItemClickListener != null && mOnItemClickListener.onItemClick(parent, view, position, id, x, y);
    }

    private void onItemLongPress(float x, float y) {
        if (!mChoiceModeEnabled || !mEnterWithLongClick || mActionMode != null || mAdapter == null) {
            return;
        }
        View child = mRecyclerView.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int position = mRecyclerView.getChildViewHolder(child).getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        long id = mAdapter.getItemId(position);
        if (mLongClickCheck != null && !mLongClickCheck.canNext(mRecyclerView, child, position, id)) {
            return;
        }
        if (startActionMode()) {
            setItemCheckedState(position, true);
        }
    }

    private void refreshVisibleCells() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            int position = mRecyclerView.getChildViewHolder(child).getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                showCheckState(child, position);
            }
        }
    }

    private void showCheckState(View view, int position) {
        if (view instanceof Checkable) {
            ((Checkable) view).setCheckable(mActionMode != null);
            ((Checkable) view).setChecked(mChecked.containsKey(position));
        }
    }

    private class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mListener == null || mListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mListener != null && mListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mListener != null && mListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mListener != null) {
                mListener.onDestroyActionMode(mode);
            }
            mActionMode = null;
            mChecked.clear();
            mCheckOrder.clear();
            refreshVisibleCells();
        }
    }
}
