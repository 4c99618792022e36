/*
 * Feeds image search results into a grid with sticky headers. Each cell is a HomePageGridItem
 * bound from the ImageSuggestion at its cursor position. Each group header shows the create time
 * of the group's first item and the group's location title. swapCursor reads three parallel
 * grouping lists from the cursor extras; the header methods index into them by group. For paging,
 * openLoadMore arms a single listener call, which fires when the last cell is bound and is
 * re-armed only after loadComplete or closeLoadMore followed by another openLoadMore.
 */
package com.miui.gallery.search.result;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.adapter.BaseMediaSyncStateAdapter;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.SuggestionCursor;
import com.miui.gallery.search.core.display.RequestLoadMoreListener;
import com.miui.gallery.ui.HomePageGridHeaderItem;
import com.miui.gallery.ui.HomePageGridItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;

public class ImageResultAdapter extends BaseMediaSyncStateAdapter implements StickyGridHeadersBaseAdapter, CheckableAdapter {
    private static final String TAG = "HomePageAdapter";

    /**
     * Cursor position of each group's first item. Index i matches index i in mGroupItemCount and
     * mGroupStartLocations. All three lists come from the cursor extras and are null while no
     * cursor is set.
     */
    private ArrayList<Integer> mGroupStartPos;
    private ArrayList<Integer> mGroupItemCount;
    private ArrayList<String> mGroupStartLocations;
    private boolean mCheckable;
    protected QueryInfo mQueryInfo;
    /**
     * Read from the "extra_image_id_selection" extra and exposed through getSelection. Swapping in
     * a null cursor keeps the old value.
     */
    private String mMediaIdSelection;
    // 是否允许自动加载更多
    private boolean mNextLoadEnable = false;
    // 重复加载更多保护
    private boolean mLoadMoreRequested = false;
    private RequestLoadMoreListener mRequestLoadMoreListener;

    public ImageResultAdapter(Context context) {
        super(context);
    }

    public void setRequestLoadMoreListener(RequestLoadMoreListener listener) {
        mRequestLoadMoreListener = listener;
    }

    /**
     * Enables auto load-more and clears the guard, so the next bind of the last cell calls the
     * listener once.
     */
    public void openLoadMore() {
        this.mNextLoadEnable = true;
        this.mLoadMoreRequested = false;
    }

    /**
     * Same effect as loadComplete: load-more is disabled and the guard cleared, so nothing fires
     * until openLoadMore is called again.
     */
    public void closeLoadMore() {
        if (this.mNextLoadEnable) {
            this.mNextLoadEnable = false;
        }
        this.mLoadMoreRequested = false;
    }

    /**
     * Returns the enable flag. It is true from openLoadMore until loadComplete or closeLoadMore,
     * even before any request has been sent.
     */
    public boolean isLoading() {
        return this.mNextLoadEnable;
    }

    /**
     * The guard is set before the listener runs, so rebinding the last cell (for example while
     * scrolling) does not request again. With a null listener nothing fires and the guard stays
     * false.
     */
    private void requestLoadMoreIfNeeded() {
        if (mNextLoadEnable
                && mRequestLoadMoreListener != null
                && !mLoadMoreRequested) {
            mLoadMoreRequested = true;
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
    }

    public void loadComplete() {
        if (this.mNextLoadEnable) {
            this.mNextLoadEnable = false;
        }
        this.mLoadMoreRequested = false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.home_page_grid_item, parent, false);
    }

    @Override
    public void doBindView(View view, Context context, Cursor cursor) {
        HomePageGridItem item = (HomePageGridItem) view;
        // The path and download URI are looked up by position through
        // getImageSuggestionByPosition, not read from the passed row directly.
        item.bindImage(getLocalPath(cursor.getPosition()), getDownloadUri(cursor.getPosition()), mDefaultDisplayImageOptions);
        // The casts require a SuggestionCursor whose current suggestion is an ImageSuggestion,
        // otherwise a ClassCastException is thrown.
        ImageSuggestion suggestion = (ImageSuggestion) ((SuggestionCursor) cursor).getCurrentSuggestion();
        String mimetype = suggestion.getMimeType();
        long duration = suggestion.getDuration();
        item.bindIndicator(mimetype, duration);

        // enterChoiceMode and exitChoiceMode only flip the flag; a cell picks up the new state
        // when it is bound here.
        item.setCheckable(mCheckable);
        item.updateIndicatorBg();
        
        int pos = cursor.getPosition();
        // Only the last position triggers paging: with getCount() of 50, binding position 49
        // requests more.
        if (pos == (getCount() - 1)) {
            requestLoadMoreIfNeeded();
        }
    }
    @Override
    public int getCountForHeader(int i) {
        // Returns 0 when there is no grouping. Otherwise i must be within the list or get throws
        // IndexOutOfBoundsException.
        return mGroupItemCount == null ? 0 : mGroupItemCount.get(i);
    }

    @Override
    public int getNumHeaders() {
        return mGroupItemCount == null ? 0 : mGroupItemCount.size();
    }

    @Override
    public View getHeaderView(int groupPosition, View recycle, ViewGroup parent) {
        View view = null;
        if (recycle == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.home_page_grid_header_item, parent, false);
        } else {
            view = recycle;
        }

        // The title and start position come from lists parallel to the counts. The header date is
        // the create time of the item at the group's start position.
        String locationTitle = mGroupStartLocations.get(groupPosition);

        int groupStart = mGroupStartPos.get(groupPosition);
        ((HomePageGridHeaderItem) view).bindData(getImageSuggestionByPosition(groupStart).getCreateTime(), locationTitle);
        return view;
    }

    @Override
    public boolean shouldDrawDivider() {
        return false;
    }

    @Override
    public View getDividerView(int groupPosition, View recycle, ViewGroup parent) {
        return null;
    }

    @Override
    public String getLocalPath(int pos) {
        // The local path is the micro thumbnail path, the same value getMicroThumbFilePath
        // returns.
        return getImageSuggestionByPosition(pos).getMicroThumbnailPath();
    }

    @Override
    public String getMicroThumbFilePath(int pos) {
        return getImageSuggestionByPosition(pos).getMicroThumbnailPath();
    }

    @Override
    public String getOriginFilePath(int pos) {
        return getImageSuggestionByPosition(pos).getOriginalPath();
    }

    @Override
    public String getThumbFilePath(int pos) {
        return getImageSuggestionByPosition(pos).getThumbnailPath();
    }

    @Override
    public Uri getDownloadUri(int pos) {
        // The URI is built by the base adapter from this item's sync state and its key, the cloud
        // id.
        return getDownloadUri(getImageSuggestionByPosition(pos).getSyncState(), getItemKey(pos));
    }

    @Override
    public long getItemKey(int position) {
        // The cloud id serves as the item key.
        return getImageSuggestionByPosition(position).getCloudId();
    }

    @Override
    public String getMimeType(int position) {
        return getImageSuggestionByPosition(position).getMimeType();
    }

    public String getServerId(int position) {
        return getImageSuggestionByPosition(position).getServerId();
    }

    private ImageSuggestion getImageSuggestionByPosition(int position) {
        // Relies on getCursorByPosition returning a SuggestionCursor whose current suggestion is
        // an ImageSuggestion.
        SuggestionCursor cursor = (SuggestionCursor) getCursorByPosition(position);
        return (ImageSuggestion) cursor.getCurrentSuggestion();
    }

    @Override
    public void enterChoiceMode() {
        mCheckable = true;
    }

    @Override
    public void exitChoiceMode() {
        mCheckable = false;
    }


    /**
     * 使用这个方法来更新数据.
     *
     * @param queryInfo      the search query:
     * @param suggestionCursor the new query results
     */
    public void changeSuggestions(QueryInfo queryInfo, SuggestionCursor suggestionCursor) {
        // The query is stored before the swap, so the new cursor and mQueryInfo match when
        // swapCursor refreshes.
        mQueryInfo = queryInfo;
        swapCursor(suggestionCursor);
    }

    public SuggestionCursor getSuggestions() {
        // Casts the current cursor, which changeSuggestions sets to a SuggestionCursor.
        return (getCursor() == null) ? null : (SuggestionCursor) getCursor();
    }

    public String getSelection() {
        return mMediaIdSelection;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // The group lists and selection are replaced before super.swapCursor, so any refresh it
        // triggers already sees the new grouping. A null cursor clears the grouping and leaves the
        // previous selection in place.
        if (c != null) {
            // Extra keys shared with the cursor producer. A missing key leaves that field null.
            mGroupItemCount = c.getExtras().getIntegerArrayList("extra_timeline_item_count_in_group");
            mGroupStartPos = c.getExtras().getIntegerArrayList("extra_timeline_group_start_pos");
            mGroupStartLocations = c.getExtras().getStringArrayList("extra_timeline_group_start_locations");
            mMediaIdSelection = c.getExtras().getString("extra_image_id_selection");
        } else {
            mGroupItemCount = null;
            mGroupStartPos = null;
            mGroupStartLocations = null;
        }

        return super.swapCursor(c);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
