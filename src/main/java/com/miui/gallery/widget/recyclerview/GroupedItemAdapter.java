package com.miui.gallery.widget.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter whose items come in groups (a header, then its children), e.g. the media of a
 * timeline grouped by day. Groups and children have their own ids, view types and holders; a
 * flattened adapter shows the children without their headers.
 */
public interface GroupedItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> {
    int getGroupCount();

    int getChildCount(int groupPosition);

    /** The child count of every group, in group order. */
    List<Integer> getChildCounts();

    long getGroupId(int groupPosition);

    long getChildId(int groupPosition, int childPosition);

    int getGroupItemViewType(int groupPosition);

    int getChildItemViewType(int groupPosition, int childPosition);

    /** Whether the groups show without their headers. */
    boolean isFlatten();

    GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    void onBindGroupViewHolder(GVH holder, int groupPosition, int viewType, List<Object> payloads);

    void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, int viewType, List<Object> payloads);
}
