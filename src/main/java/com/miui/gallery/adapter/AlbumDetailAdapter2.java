/*
 * Turns a flat media list into grid rows where each group's header comes just before its media
 * cells. The group table mGroupHeaderPositions maps between adapter positions and data positions,
 * and most methods read it. Every change to the list, the view mode or the timeline flag must
 * rebuild that table before notifyDataSetChanged, because getItemCount and the view types read it.
 * Media cells report taps by data position, the header shows the date of its group's first media,
 * and the fast scroller works in data positions.
 */
package com.miui.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.itemmodel.FastScrollerStringCapsuleModel;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.provider.cache.IMedia;
import com.miui.gallery.provider.cache.IRecord;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.NormalTimeLineGridHeaderItem;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.ui.pictures.cluster.ClusterAdapter;
import com.miui.gallery.ui.pictures.cluster.TimelineCluster;
import com.miui.gallery.util.GalleryDateUtils;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsule;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleCalculator;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleContentProvider;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's media as a timeline grid (written from its callers): the media list that the page submits, cut
 * into groups by the view mode's cluster (days, months or years, {@link ClusterAdapter}); each group is a header
 * ({@link #onCreateGroupViewHolder}, {@link #doBindGroupViewHolder}) followed by its media cells. Adapter
 * positions count the headers; data positions ({@link #getMediaItem}) count the media only.
 */
public class AlbumDetailAdapter2 extends RecyclerView.Adapter<BaseViewHolder>
        implements FastScrollerCapsuleViewProvider, FastScrollerCapsuleCalculator {
    /**
     * getItemViewType picks between these two types by whether the position maps to a media (a
     * negative data position means a header).
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    /** A tap on a media cell, with the media's data position. */
    public interface OnItemClickListener {
        void onItemClick(View view, int dataPosition);
    }

    protected final Context mContext;
    protected final Lifecycle mLifecycle;
    /**
     * Holds the grouping of the current list for every view mode; submitList swaps its data and
     * rebuildPositions reads the cluster of the current mode.
     */
    protected final ClusterAdapter mClusterAdapter = new ClusterAdapter();
    protected boolean mShowTimeLine = true;
    protected PictureViewMode mViewMode = PictureViewMode.MICRO_THUMB;
    protected List<IRecord> mData = new ArrayList<>();
    private boolean mIsBabyAlbum;
    private OnItemClickListener mItemClickListener;
    private FastScrollerStringCapsuleModel mDateCapsule;
    /** The adapter position of each group's header, then the item count. */
    private int[] mGroupHeaderPositions = {0};

    public AlbumDetailAdapter2(Context context, Lifecycle lifecycle) {
        mContext = context;
        mLifecycle = lifecycle;
    }

    /** Shows the list (complete when isFull); commitCallback runs once the grid has it. */
    public void submitList(List<? extends IRecord> list, boolean isFull, Runnable commitCallback) {
        // The list is copied, and null becomes an empty list, so later data positions index this
        // copy.
        mData = list != null ? new ArrayList<>(list) : new ArrayList<>();
        // A ClusteredList is handed to the cluster adapter as the caller's own object; any other
        // list is handed over as the copy.
        if (list instanceof com.miui.gallery.data.ClusteredList) {
            mClusterAdapter.swapData(list);
        } else {
            mClusterAdapter.swapData(mData);
        }
        // The table must be rebuilt before the notify, because the grid asks for getItemCount
        // right away.
        rebuildPositions();
        notifyDataSetChanged();
        if (commitCallback != null) {
            // The callback runs right after the notify, on the same call.
            commitCallback.run();
        }
    }

    /** The media shown, in data order. */
    public List<IRecord> getCurrentList() {
        return mData;
    }

    public void setViewMode(PictureViewMode mode) {
        // A null mode or the current mode changes nothing and skips the rebuild.
        if (mode != null && mode != mViewMode) {
            mViewMode = mode;
            rebuildPositions();
            notifyDataSetChanged();
        }
    }

    public PictureViewMode getViewMode() {
        return mViewMode;
    }

    public void setShowTimeLine(boolean showTimeLine) {
        if (mShowTimeLine != showTimeLine) {
            mShowTimeLine = showTimeLine;
            rebuildPositions();
            notifyDataSetChanged();
        }
    }

    public void setIsBabyAlbum(boolean isBabyAlbum) {
        mIsBabyAlbum = isBabyAlbum;
    }

    public boolean isBabyAlbum() {
        return mIsBabyAlbum;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Lays each header at the running position and then skips over its children. For groups of 3
     * and 2 media the table is {0, 4, 7}: headers sit at 0 and 4, and the item count is 7.
     */
    private void rebuildPositions() {
        TimelineCluster cluster = mClusterAdapter.getTimelineCluster(mViewMode);
        int groups = cluster.getGroupCount(mShowTimeLine);
        int[] positions = new int[groups + 1];
        int position = 0;
        for (int group = 0; group < groups; group++) {
            positions[group] = position;
            position += 1 + childCount(cluster, group);
        }
        positions[groups] = position;
        mGroupHeaderPositions = positions;
    }

    private int childCount(TimelineCluster cluster, int group) {
        // With the timeline off, each group is counted as holding the whole list.
        return mShowTimeLine ? cluster.getChildCount(group, 1, 1, true) : mData.size();
    }

    public int getGroupCount() {
        // The last entry is the item count, not a header, so it is not counted as a group.
        return mGroupHeaderPositions.length - 1;
    }

    /** The media count (the group headers not counted). */
    public int getDataCount() {
        return mData.size();
    }

    /** The media at the data position, or null past the end. */
    public IMedia getMediaItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        IRecord record = mData.get(position);
        // A record that is not an IMedia gives null, just as a position out of range does.
        return record instanceof IMedia ? (IMedia) record : null;
    }

    /** The group that the adapter position falls in. */
    public int getGroupIndex(int adapterPosition) {
        int group = 0;
        // Scans the header positions in a straight line. With {0, 4, 7}, position 5 passes header
        // 4 and lands in group 1. The scan stops at the last group, so any larger position also
        // falls there.
        while (group + 1 < mGroupHeaderPositions.length - 1 && mGroupHeaderPositions[group + 1] <= adapterPosition) {
            group++;
        }
        return group;
    }

    /** The data position of the media at the adapter position; -1 for a header. */
    public int getDataPosition(int adapterPosition) {
        int group = getGroupIndex(adapterPosition);
        // A header's own position gives -1 here. With {0, 4, 7}, position 5 gives child 0, so the
        // data position is group 1's start plus 0.
        int child = adapterPosition - mGroupHeaderPositions[group] - 1;
        if (child < 0) {
            return -1;
        }
        return mClusterAdapter.getTimelineCluster(mViewMode).getGroupStartPosition(group, mShowTimeLine) + child;
    }

    /** The adapter position of the media at the data position. */
    public int getAdapterPosition(int dataPosition) {
        TimelineCluster cluster = mClusterAdapter.getTimelineCluster(mViewMode);
        int group = cluster.getGroupOfDataPosition(dataPosition, mShowTimeLine);
        // This inverts getDataPosition. If group 1 starts at data position 3, data position 3 maps
        // to 4 + 1 + 3 - 3 = 5.
        return mGroupHeaderPositions[group] + 1 + dataPosition - cluster.getGroupStartPosition(group, mShowTimeLine);
    }

    @Override
    public int getItemCount() {
        // The last table entry holds the total of all headers plus all media cells.
        return mGroupHeaderPositions[mGroupHeaderPositions.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        return getDataPosition(position) < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    /** The span lookup of a grid of spanCount columns: a header takes the whole row. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills the whole row, so the next group's media always start a new row.
                return getItemViewType(position) == TYPE_GROUP ? spanCount : 1;
            }
        };
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        MicroThumbGridItem item = new MicroThumbGridItem(parent.getContext());
        // Each side gets half the mode's spacing, so two neighbouring margins add up to about one
        // spacing. A spacing of 5 gives 2 per side, and a spacing of 0 or 1 still gives 1 pixel.
        int gap = Math.max(1, mViewMode.getSpacing() / 2);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(gap, gap, gap, gap);
        item.setLayoutParams(params);
        BaseViewHolder holder = new BaseViewHolder(item);
        item.setOnClickListener(v -> {
            // The position is read when the tap happens, since a recycled holder is rebound to
            // other positions. NO_POSITION, a header, or a missing listener drops the tap.
            int position = holder.getBindingAdapterPosition();
            int dataPosition = position == RecyclerView.NO_POSITION ? -1 : getDataPosition(position);
            if (dataPosition >= 0 && mItemClickListener != null) {
                mItemClickListener.onItemClick(v, dataPosition);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_GROUP) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            int height = getHeaderHeight(getGroupIndex(position));
            // The fixed height is applied only to a header whose layout params already have a set
            // height; a WRAP_CONTENT header keeps its own measure.
            if (params != null && height > 0 && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = height;
            }
            doBindGroupViewHolder(holder, getGroupIndex(position), mViewMode);
            return;
        }
        IMedia media = getMediaItem(getDataPosition(position));
        MicroThumbGridItem item = (MicroThumbGridItem) holder.itemView;
        // With no media, the cell's image is cleared so that a recycled cell does not keep the
        // image it showed before.
        if (media == null) {
            item.getBackgroundImageView().setImageDrawable(null);
            return;
        }
        // The cell shows the thumbnail file first, then the original file, then the micro
        // thumbnail.
        String path = !TextUtils.isEmpty(media.getThumbnail()) ? media.getThumbnail()
                : !TextUtils.isEmpty(media.getFilePath()) ? media.getFilePath() : media.getMicroThumb();
        // Only a media synced to the cloud (sync state 0) gets a download uri; any other media
        // binds with none.
        item.bindImage(path, BaseMediaAdapter.getDownloadUri(media.getSyncState(), media.getId()),
                DownloadType.MICRO, GlideOptions.microThumbOf());
        item.bindIndicator(media.getMimeType(), media.getDuration(), null);
        item.bindFavoriteIndicator(media.isFavorite());
    }

    /** The header of a group: the date with the group's place. */
    public BaseViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        NormalTimeLineGridHeaderItem header = new NormalTimeLineGridHeaderItem(parent.getContext(), null);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(header);
    }

    public void doBindGroupViewHolder(BaseViewHolder holder, int groupPosition, PictureViewMode mode) {
        TimelineCluster cluster = mClusterAdapter.getTimelineCluster(mode);
        // The header's date comes from the group's first media; without one, the time is 0.
        IMedia first = getMediaItem(cluster.getGroupStartPosition(groupPosition, mShowTimeLine));
        long time = first != null ? first.getCreateTime() : 0;
        // Year modes show only the year, month modes show the month, and any other mode shows the
        // day.
        String date = PictureViewMode.isYearMode(mode) ? GalleryDateUtils.formatRelativeOnlyYear(time)
                : PictureViewMode.isMonthMode(mode) ? GalleryDateUtils.formatRelativeMonth(time)
                : GalleryDateUtils.formatRelativeDate(time);
        ((NormalTimeLineGridHeaderItem) holder.itemView).bindData(date,
                cluster.getGroupLabel(groupPosition, mShowTimeLine), false);
    }

    /** The height of a group's header, in pixels. */
    public int getHeaderHeight(int groupPosition) {
        // Every group gets the same height, read from one dimension.
        return mContext.getResources().getDimensionPixelOffset(R.dimen.share_album_time_line_header_height);
    }

    /** A month header's place: the part before the first separator (the city of "city, district"). */
    protected String simplifiedLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return location;
        }
        // The ASCII comma is tried first, then the full-width comma U+FF0C. "Beijing, Haidian"
        // gives "Beijing". A comma at index 0 keeps the whole string.
        int cut = location.indexOf(',');
        if (cut < 0) {
            cut = location.indexOf('\uff0c');
        }
        return cut > 0 ? location.substring(0, cut).trim() : location;
    }

    @Override
    public FastScrollerCapsule createFastScrollerCapsule() {
        return new FastScrollerCapsule(mContext);
    }

    @Override
    public boolean isShowCapsule() {
        return true;
    }

    /** The month of the media at the position. */
    @Override
    public FastScrollerCapsuleContentProvider getCapsuleContent(int position) {
        // One model is made on first use and reused for every position after that.
        if (mDateCapsule == null) {
            mDateCapsule = new FastScrollerStringCapsuleModel();
        }
        // The position is read as a data position. Without a media there, the model keeps the text
        // it had before.
        IMedia media = getMediaItem(position);
        if (media != null) {
            mDateCapsule.setContent(GalleryDateUtils.formatRelativeMonth(media.getCreateTime()));
        }
        return mDateCapsule;
    }

    /** The drag's share of the track is the position's share of the list. */
    @Override
    public int getDataPositionByDrag(int startPosition, int rangeSize, float dragDistance, int totalItemCount) {
        // This guards the division below against a zero range and an empty list.
        if (rangeSize <= 0 || totalItemCount <= 0) {
            return startPosition;
        }
        float fraction = Math.max(0f, Math.min(1f, dragDistance / rangeSize));
        // The fraction is clamped to the track, then spread over the rest of the list. With start
        // 0, range 1000, drag 250 and 101 items: 0.25 × 100 = 25.
        return startPosition + Math.round(fraction * (totalItemCount - 1 - startPosition));
    }
}
