package com.miui.gallery.adapter;

import android.content.Context;

import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.gallery.widget.recyclerview.GroupedItemAdapter;

import java.util.List;

/**
 * A media adapter whose media (items of type M, filled from D) are shown in groups, e.g. by day:
 * each group is a header (holder GVH) and its media (holder CVH). The media stay one flat list in
 * group order; packDataPosition turns a group and child position into the media's place in it.
 */
public abstract class BaseGroupedMediaAdapter<M, D, GVH extends BaseViewHolder, CVH extends BaseViewHolder>
        extends BaseMediaSyncStateAdapter<M, D> implements GroupedItemAdapter<GVH, CVH> {

    public BaseGroupedMediaAdapter(Context context, SyncStateDisplay.DisplayScene scene, int syncStateFlags) {
        super(context, scene, syncStateFlags);
    }

    /** The flat position of a group's child: the children of the groups before it, plus its own place. */
    public int packDataPosition(int groupPosition, int childPosition) {
        List<Integer> childCounts = getChildCounts();
        int position = 0;
        for (int i = 0; i < groupPosition && i < childCounts.size(); i++) {
            position += childCounts.get(i);
        }
        return position + childPosition;
    }
}
