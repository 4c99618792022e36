/*
 * Lays a grouped adapter's groups out as one flat list. Each group takes a header position
 * followed by one position per child, or only its children when the grouped adapter is flattened.
 * A table of packed group and child positions is built lazily by positions(), and it maps each
 * list position back to its group and child for counting, ids, view types, holder creation and
 * binding. Any change notice from the grouped adapter drops the table and rebinds the whole list,
 * since one group's change shifts every later position.
 */
package com.miui.gallery.widget.recyclerview.grouped;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.GroupedItemAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Shows a {@link GroupedItemAdapter} in a RecyclerView: each group is its header's position followed by its
 * children's (a flattened adapter has no header positions). A position's group and child are kept packed
 * ({@link GroupedAdapterHelper}); group view types carry {@link #VIEW_TYPE_FLAG_GROUP}. A change of the grouped
 * adapter's data cuts the positions again.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GroupedItemWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Bit 30 marks a view type as a group header's, and onCreateViewHolder strips it before asking
    // the grouped adapter. Child view types must keep this bit clear, or they would be created as
    // group holders.
    public static final int VIEW_TYPE_FLAG_GROUP = 0x40000000;

    private final GroupedItemAdapter mGroupedAdapter;
    // Null until first needed and after every change notice; positions() rebuilds it.
    private long[] mPackedPositions;

    /** The adapter is both a RecyclerView adapter and the grouped adapter, e.g. a wrapper of a grouped adapter. */
    public <A extends RecyclerView.Adapter<?> & GroupedItemAdapter<?, ?>> GroupedItemWrapperAdapter(A adapter) {
        mGroupedAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                invalidate();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                invalidate();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                invalidate();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                invalidate();
            }
        });
        setHasStableIds(adapter.hasStableIds());
    }

    private void invalidate() {
        mPackedPositions = null;
        // Each notice, however small, drops the table and reports a full data change, so the list
        // does not animate single items of this adapter.
        notifyDataSetChanged();
    }

    private long[] positions() {
        if (mPackedPositions == null) {
            boolean flatten = mGroupedAdapter.isFlatten();
            int groups = mGroupedAdapter.getGroupCount();
            List<Integer> childCounts = mGroupedAdapter.getChildCounts();
            // Headers add one position per group unless flattened. For child counts [2, 1], 2
            // headers plus 3 children give 5 positions: group 0, child 0.0, child 0.1, group 1,
            // child 1.0. Flattened, only the 3 children remain.
            int count = flatten ? 0 : groups;
            for (int group = 0; group < groups; group++) {
                // getChildCounts must hold at least getGroupCount entries, or get throws.
                count += childCounts.get(group);
            }
            long[] positions = new long[count];
            int position = 0;
            for (int group = 0; group < groups; group++) {
                if (!flatten) {
                    positions[position++] = GroupedAdapterHelper.getPackedPositionForGroup(group);
                }
                for (int child = 0; child < childCounts.get(group); child++) {
                    positions[position++] = GroupedAdapterHelper.getPackedPositionForChild(group, child);
                }
            }
            mPackedPositions = positions;
        }
        return mPackedPositions;
    }

    /** The packed group and child of the position (the child -1 for a group's header). */
    public long getPackedPosition(int position) {
        // A position outside 0 to getItemCount() - 1 throws ArrayIndexOutOfBoundsException.
        return positions()[position];
    }

    public boolean isGroupPosition(int position) {
        return GroupedAdapterHelper.getPackedPositionChild(getPackedPosition(position)) == -1;
    }

    /** In a grid of spanCount columns a group's header takes the whole row. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 4, a header takes all 4 columns and each child takes 1.
                return isGroupPosition(position) ? spanCount : 1;
            }
        };
    }

    @Override
    public int getItemCount() {
        return positions().length;
    }

    /** A group's id has its top bit set, so that it meets no child's. */
    @Override
    public long getItemId(int position) {
        long packed = getPackedPosition(position);
        int group = GroupedAdapterHelper.getPackedPositionGroup(packed);
        int child = GroupedAdapterHelper.getPackedPositionChild(packed);
        // Setting the top bit on group ids and clearing it on child ids keeps the two kinds apart
        // even when a group and a child report the same id. For 7, the child gets 7 and the group
        // gets 7 | Long.MIN_VALUE.
        return child == -1 ? mGroupedAdapter.getGroupId(group) | Long.MIN_VALUE
                : mGroupedAdapter.getChildId(group, child) & Long.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        long packed = getPackedPosition(position);
        int group = GroupedAdapterHelper.getPackedPositionGroup(packed);
        int child = GroupedAdapterHelper.getPackedPositionChild(packed);
        return child == -1 ? mGroupedAdapter.getGroupItemViewType(group) | VIEW_TYPE_FLAG_GROUP
                : mGroupedAdapter.getChildItemViewType(group, child);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ((viewType & VIEW_TYPE_FLAG_GROUP) != 0) {
            return mGroupedAdapter.onCreateGroupViewHolder(parent,
                    viewType & ~VIEW_TYPE_FLAG_GROUP);
        }
        return mGroupedAdapter.onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The call without payloads binds with an empty list, so both paths end in one bind.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        long packed = getPackedPosition(position);
        int group = GroupedAdapterHelper.getPackedPositionGroup(packed);
        int child = GroupedAdapterHelper.getPackedPositionChild(packed);
        // The view type is read back from the holder rather than recomputed, and the group flag is
        // removed before it reaches the grouped adapter, matching what onCreateViewHolder passed
        // it.
        int viewType = holder.getItemViewType();
        if (child == -1) {
            mGroupedAdapter.onBindGroupViewHolder(holder, group, viewType & ~VIEW_TYPE_FLAG_GROUP, payloads);
        } else {
            mGroupedAdapter.onBindChildViewHolder(holder, group, child, viewType, payloads);
        }
    }
}
