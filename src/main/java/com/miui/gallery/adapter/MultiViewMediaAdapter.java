package com.miui.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.ui.pictures.cluster.ClusterAdapter;
import com.miui.gallery.ui.pictures.cluster.TimelineCluster;
import com.miui.gallery.widget.recyclerview.AbsSingleImageViewHolder;
import com.miui.gallery.widget.recyclerview.AbsViewHolder;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline's media adapter (written from its subclasses): the media, in time order, are cut into groups by
 * the view mode's cluster ({@link ClusterAdapter}: days for the normal cells); each group is a header and one
 * child a media cell (a {@link MicroThumbGridItem} in an {@link AbsSingleImageViewHolder}). Without the
 * timeline all the media are one group, shown flat (no header). Child holders come first from the
 * subclass's {@link BaseHolderProvider} (holders it made ahead), else are made here.
 */
public abstract class MultiViewMediaAdapter<M> extends BaseGroupedMediaAdapter<M, List<M>, BaseViewHolder, AbsViewHolder> {
    public static final int TYPE_GROUP = 0;
    /** A child that shows one media. */
    public static final int TYPE_SINGLE = 1;

    /** Hands out child holders that were made ahead of their use; null when it has none of the type. */
    public interface BaseHolderProvider {
        void setParentViewGroup(ViewGroup viewGroup);

        BaseViewHolder getHolder(int viewType);

        void clean();
    }

    protected final Lifecycle mLifecycle;
    protected final ClusterAdapter mClusterAdapter = new ClusterAdapter();
    protected PictureViewMode mViewMode = PictureViewMode.MICRO_THUMB;
    protected boolean mShowTimeLine = true;
    private BaseHolderProvider mHolderProvider;

    public MultiViewMediaAdapter(Context context, SyncStateDisplay.DisplayScene scene, Lifecycle lifecycle) {
        super(context, scene, 7);
        mLifecycle = lifecycle;
    }

    /** The provider of the holders made ahead; asked once, on the first child holder. */
    protected abstract BaseHolderProvider initHolderProvider();

    protected abstract AbsSingleImageViewHolder createSingleImageViewHolder(View view, Lifecycle lifecycle);

    public abstract BaseViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void doBindGroupViewHolder(BaseViewHolder holder, int groupPosition, PictureViewMode mode);

    /** The clusters of the media that the adapter shows now; subclasses swap their data in first. */
    protected TimelineCluster getTimelineCluster() {
        return mClusterAdapter.getTimelineCluster(mViewMode);
    }

    /** The cells of one row. */
    public int getSpan() {
        return mViewMode.getSpan();
    }

    /** A media cell, as wide as a column of the grid and as high as it is wide. */
    public View createSingleImageView(Context context) {
        MicroThumbGridItem item = new MicroThumbGridItem(context);
        int gap = Math.max(1, mViewMode.getSpacing() / 2);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(gap, gap, gap, gap);
        item.setLayoutParams(params);
        return item;
    }

    @Override
    public int getGroupCount() {
        return getTimelineCluster().getGroupCount(mShowTimeLine);
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mShowTimeLine ? getTimelineCluster().getChildCount(groupPosition, 1, 1, true) : getItemCount();
    }

    @Override
    public List<Integer> getChildCounts() {
        int groups = getGroupCount();
        List<Integer> counts = new ArrayList<>(groups);
        for (int i = 0; i < groups; i++) {
            counts.add(getChildCount(i));
        }
        return counts;
    }

    /** The group's first media's data position, which a group keeps while the media before it stay. */
    @Override
    public int packDataPosition(int groupPosition, int childPosition) {
        return getTimelineCluster().getGroupStartPosition(groupPosition, mShowTimeLine) + childPosition;
    }

    /** A group is known by its first media. */
    @Override
    public long getGroupId(int groupPosition) {
        return getItemKey(packDataPosition(groupPosition, 0));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getItemKey(packDataPosition(groupPosition, childPosition));
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return TYPE_GROUP;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return TYPE_SINGLE;
    }

    @Override
    public boolean isFlatten() {
        return !mShowTimeLine;
    }

    @Override
    public AbsViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        if (mHolderProvider == null) {
            mHolderProvider = initHolderProvider();
        }
        BaseViewHolder holder = mHolderProvider != null ? mHolderProvider.getHolder(viewType) : null;
        if (holder instanceof AbsViewHolder) {
            return (AbsViewHolder) holder;
        }
        return createSingleImageViewHolder(createSingleImageView(parent.getContext()), mLifecycle);
    }

    @Override
    public void onBindGroupViewHolder(BaseViewHolder holder, int groupPosition, int viewType, List<Object> payloads) {
        doBindGroupViewHolder(holder, groupPosition, mViewMode);
    }

    @Override
    public void onBindChildViewHolder(AbsViewHolder holder, int groupPosition, int childPosition, int viewType,
            List<Object> payloads) {
        holder.bindData(groupPosition, childPosition, payloads);
    }

    /** Shown flat (each position a media), the adapter's holders are its media cells. */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void doBindViewHolder(BaseViewHolder holder, int position) {
        TimelineCluster cluster = getTimelineCluster();
        int group = cluster.getGroupOfDataPosition(position, mShowTimeLine);
        ((AbsViewHolder) holder).bindData(group, position - cluster.getGroupStartPosition(group, mShowTimeLine),
                new ArrayList<>());
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mHolderProvider != null) {
            mHolderProvider.clean();
        }
    }
}
