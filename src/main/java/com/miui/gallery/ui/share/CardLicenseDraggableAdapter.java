/*
 * Backs a reorderable RecyclerView list of card-license order types, followed by a single restore
 * row at the end. The adapter holds two lists: mCustomOrderItems, whose entries are drawn as rows,
 * and mFullList, loaded from the repository and moved by updateFullList. The restore row reloads
 * the default order into mFullList and re-sorts the shown items to match it, pushing the result
 * through setData, which diffs the old and new lists with DiffUtil.
 */
package com.miui.gallery.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl;
import com.miui.gallery.biz.cardlicense.data.repository.ICardLicenseRepository;
import com.miui.gallery.biz.cardlicense.data.viewbean.CardLicenseOrderType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardLicenseDraggableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list itself rather than a copy, and setData clears and refills it in
     * place, so the caller sees every change.
     */
    public List<CardLicenseOrderType> mCustomOrderItems;
    public List<CardLicenseOrderType> mFullList;
    public Context mContext;
    public ICardLicenseRepository repository = CardLicenseRepositoryImpl.getInstance();

    public CardLicenseDraggableAdapter(Context context, List<CardLicenseOrderType> items) {
        mContext = context;
        mCustomOrderItems = items;
        // Passing false here differs from the restore click, which passes true to get the default
        // order.
        mFullList = repository.getFullCardLicenseSortOrder(false);
    }

    public List<CardLicenseOrderType> getFullList() {
        return mFullList;
    }

    public List<CardLicenseOrderType> getCustomOrderItems() {
        return mCustomOrderItems;
    }

    /**
     * Out-of-range positions are ignored. Because the item is removed before it is inserted,
     * toPosition is an index into the shorter list: with [A,B,C], moving 0 to 2 gives [B,C] and
     * then [B,C,A].
     */
    public void updateFullList(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < mFullList.size() && toPosition < mFullList.size()) {
            CardLicenseOrderType item = mFullList.remove(fromPosition);
            mFullList.add(toPosition, item);
        }
    }

    public List<CardLicenseOrderType> getData() {
        return mCustomOrderItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType only for the position just past the last item, so
        // exactly one restore row is ever created per binding.
        if (viewType == 1) { // 如果是特殊按钮项
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_document_album_order_restore, parent, false);
            return new RestoreButtonViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_album_order_draggable_item_view, parent, false);
            return new DraggableItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) { // 绑定特殊按钮
            RestoreButtonViewHolder buttonHolder = (RestoreButtonViewHolder) holder;
            buttonHolder.restoreButton.setOnClickListener(v -> {
                // 设置默认顺序
                List<CardLicenseOrderType> defaultList = repository.getFullCardLicenseSortOrder(true);
                mFullList.clear();
                mFullList.addAll(defaultList);
                // The sort runs on a copy because setData uses mCustomOrderItems as the old list
                // for the diff; sorting it in place would leave nothing to compare against.
                ArrayList<CardLicenseOrderType> copyList = new ArrayList<>(mCustomOrderItems);
                Collections.sort(copyList, (o1, o2) -> {
                    // The order follows each item's index in the default list. For example,
                    // default [A,B,C] and shown [C,A] give indices 2 and 0, so the result is
                    // [A,C]. An item missing from the default list gets -1 and sorts first.
                    int index1 = defaultList.indexOf(o1);
                    int index2 = defaultList.indexOf(o2);
                    return Integer.compare(index1, index2);
                });
                setData(copyList);
            });
        } else { // 绑定可拖拽项
            CardLicenseOrderType item = mCustomOrderItems.get(position);
            DraggableItemViewHolder draggableHolder = (DraggableItemViewHolder) holder;
            draggableHolder.bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, with the restore button at position 0.
        return mCustomOrderItems.size() + 1; // 加 1 是为了特殊按钮
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mCustomOrderItems.size()) {
            return 1;
        }
        return 0;
    }

    /**
     * The diff is calculated synchronously while mCustomOrderItems still holds the old contents.
     * The callback keeps a reference to that same list, so the clear has to wait until
     * calculateDiff returns.
     */
    public void setData(List<CardLicenseOrderType> newData) {
        // 使用 DiffUtil 计算差异
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CardLicenseOrderDiffCallback(mCustomOrderItems, newData));

        // 更新数据源
        mCustomOrderItems.clear();
        mCustomOrderItems.addAll(newData);

        // 应用更新（仅针对变化项进行刷新）
        diffResult.dispatchUpdatesTo(this);
    }

    public static class CardLicenseOrderDiffCallback extends DiffUtil.Callback {
        public final List<CardLicenseOrderType> oldList;
        public final List<CardLicenseOrderType> newList;

        public CardLicenseOrderDiffCallback(List<CardLicenseOrderType> oldList, List<CardLicenseOrderType> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Identity and content both use equals, so an item that changed position is reported as a
         * move and never as a content change.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // 用 equals 判断是否为相同项
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // 判断项的内容是否发生变化
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }

    public static class DraggableItemViewHolder extends RecyclerView.ViewHolder {
        public View mRootview;
        public TextView titleView;
        public ImageButton moveButton;

        public DraggableItemViewHolder(View itemView) {
            super(itemView);
            mRootview = itemView;
            titleView = itemView.findViewById(R.id.title_text_view);
            moveButton = itemView.findViewById(R.id.move_button);
            // The delegate is attached once per holder, so it stays on the button as the holder is
            // recycled across items.
            moveButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // 让 TalkBack 将其作为普通 View 播报
                    info.setClassName("android.view.View");
                }
            });

        }

        /**
         * Holders are recycled, so every text and description is set on each bind so that no value
         * is left over from the previous item.
         */
        public void bind(CardLicenseOrderType item) {
            titleView.setText(item.getDisplayName());
            moveButton.setContentDescription(item.getDraggableDescription());
            mRootview.setContentDescription(item.geRootViewDescription());
        }
    }

    public static class RestoreButtonViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its click listener is assigned in onBindViewHolder each time the row is bound, which
         * replaces any earlier listener.
         */
        public TextView restoreButton;

        public RestoreButtonViewHolder(View itemView) {
            super(itemView);
            restoreButton = itemView.findViewById(R.id.restore_button);
        }
    }

}
