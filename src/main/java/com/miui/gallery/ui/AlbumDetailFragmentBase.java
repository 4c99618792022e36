package com.miui.gallery.ui;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.PhotoPageIntent;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.photoview.ItemViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the album pages that show one album's media: its photos and videos in a grid, newest first, under a
 * header a day (the home timeline's rows), following the gallery's changes while the page lives. A tap on an item
 * opens the photo page on the album's media at that item. The subclass names the media (uri, selection, order).
 */
public abstract class AlbumDetailFragmentBase extends BaseMediaFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 1;
    private static final int COLUMNS = 4;

    protected long mAlbumId = -1;
    protected String mAlbumName;
    protected RecyclerView mGrid;
    protected View mEmptyView;
    protected final HomePageFragment.TimelineAdapter mAdapter =
            new HomePageFragment.TimelineAdapter((view, item) -> false, null);
    private ContentObserver mMediaObserver;
    protected AllPhotosContentFragment.OnFragmentNotify mFragmentNotify;

    /** The media of the album: the provider uri that the loader and the photo page read. */
    protected Uri getUri() {
        return GalleryContract.Media.URI;
    }

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected String getSortOrder() {
        return HomePageFragment.SORT_ORDER;
    }

    /** Whether the media stand under a header a day (true) or in one grid. */
    protected boolean isGroupByDay() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mAlbumId = args.getLong("album_id", -1);
            mAlbumName = args.getString("album_name");
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mGrid = new RecyclerView(inflater.getContext());
        mGrid.setId(R.id.grid);
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == HomePageFragment.TimelineAdapter.TYPE_HEADER ? COLUMNS : 1;
            }
        });
        mGrid.setLayoutManager(layoutManager);
        mGrid.setAdapter(mAdapter);
        mAdapter.setOnPhotoClickListener((view, item) -> onPhotoClick(view, mAdapter.getItems().indexOf(item)));
        root.addView(mGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(inflater.getContext());
        empty.setId(R.id.empty_view);
        empty.setText(R.string.album_detail_page_empty);
        empty.setVisibility(View.GONE);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        mEmptyView = empty;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        mMediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded() && getView() != null) {
                    LoaderManager.getInstance(AlbumDetailFragmentBase.this).restartLoader(LOADER_ID, null,
                            AlbumDetailFragmentBase.this);
                }
            }
        };
        requireContext().getContentResolver().registerContentObserver(GalleryContract.AUTHORITY_URI, true,
                mMediaObserver);
    }

    @Override
    public void onDestroyView() {
        if (mMediaObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mMediaObserver);
            mMediaObserver = null;
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireContext(), getUri(), HomePageFragment.PROJECTION, getSelection(),
                getSelectionArgs(), getSortOrder());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        List<HomePageFragment.TimelineItem> items = HomePageFragment.groupByDay(cursor, isGroupByDay());
        DefaultLogger.d("AlbumDetailFragmentBase", "album %d: %d rows", mAlbumId, items.size());
        mAdapter.setItems(items);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        onDataLoaded(getMediaCount());
        if (mFragmentNotify != null) {
            mFragmentNotify.refreshMenu();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.setItems(new ArrayList<>());
    }

    /** The media loaded (the day headers not counted). */
    public int getMediaCount() {
        int count = 0;
        for (HomePageFragment.TimelineItem item : mAdapter.getItems()) {
            if (!item.mHeader) {
                count++;
            }
        }
        return count;
    }

    /** The album's media are in the grid; dataCount of them. */
    protected void onDataLoaded(int dataCount) {
    }

    /**
     * Opens the photo page on the album's media (the loader's query) at the tapped item, which grows out of the
     * tapped cell.
     */
    protected void onPhotoClick(View itemView, int adapterPosition) {
        List<HomePageFragment.TimelineItem> items = mAdapter.getItems();
        HomePageFragment.TimelineItem item = items.get(adapterPosition);
        int position = 0;
        for (int i = 0; i < adapterPosition; i++) {
            if (!items.get(i).mHeader) {
                position++;
            }
        }
        ImageLoadParams imageLoadParams = new ImageLoadParams.Builder()
                .setKey_2(item.mId)
                .setFilePath_2(item.mPath)
                .setInitPosition_2(position)
                .build();
        ItemViewInfo itemViewInfo = ItemViewInfo.getImageInfo(0, 0, itemView, position);
        ArrayList<ItemViewInfo> infoList = new ArrayList<>(1);
        infoList.add(itemViewInfo);
        new PhotoPageIntent.Builder(this, InternalPhotoPageActivity.class)
                .setAdapterView(mGrid)
                .setUri(getUri())
                .setSelection(getSelection())
                .setSelectionArgs(getSelectionArgs())
                .setOrderBy(getSortOrder())
                .setAlbumId(mAlbumId)
                .setAlbumName(mAlbumName)
                .setUnfoldBurst(true)
                .setInitPosition(position)
                .setCount(getMediaCount())
                .setImageLoadParams(imageLoadParams)
                .setSpecialItemViewInfos(infoList)
                .build()
                .gotoPhotoPage();
    }

    /** The host (the all photos page) that rebuilds its menu when this page asks. */
    public void setOnFragmentNotify(AllPhotosContentFragment.OnFragmentNotify fragmentNotify) {
        mFragmentNotify = fragmentNotify;
    }

    /** Stops the grid's scroll bar (the host's drawer is moving over it). */
    public void hideScrollerBar() {
        if (mGrid != null) {
            mGrid.stopScroll();
            mGrid.setVerticalScrollBarEnabled(false);
            mGrid.setVerticalScrollBarEnabled(true);
        }
    }

    /** The page's key shortcuts; none by default. */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View getCompatInsertView() {
        return mGrid;
    }
}
