package com.miui.gallery.ui;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.miui.gallery.adapter.SortBy;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.PhotoPageIntent;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.photoview.ItemViewInfo;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
    private static final int DELETE_REASON_ALBUM_DETAIL = 1;

    protected RecyclerView mGrid;
    /** The grid (the same view as {@link #mGrid}), as the pages that move it read it. */
    protected GalleryRecyclerView mRecyclerView;
    protected View mEmptyView;
    protected final HomePageFragment.TimelineAdapter mAdapter =
            new HomePageFragment.TimelineAdapter((view, item) -> startChoiceMode(item), null);
    /** The action mode of a long press: the checked media, deleted from its menu. A page may set its own. */
    protected AlbumDetailMultiChoiceModeListener mChoiceModeListener = new AlbumDetailMultiChoiceModeListener();
    private ActionMode mActionMode;
    private PictureViewMode mPictureViewMode = PictureViewMode.MICRO_THUMB;
    private ContentObserver mMediaObserver;
    protected AllPhotosContentFragment.OnFragmentNotify mFragmentNotify;

    /** The media of the album: the provider uri that the loader and the photo page read. */
    protected Uri getUri() {
        return GalleryContract.Media.URI;
    }

    protected abstract String getSelection();

    protected abstract String[] getSelectionArgs();

    protected String getSortOrder() {
        return getCurrentSortOrder();
    }

    /** The order of the media: newest first. */
    public String getCurrentSortOrder() {
        return HomePageFragment.SORT_ORDER;
    }

    /** The media column that sorts by {@code sortBy}. */
    protected String getSortByString(SortBy sortBy) {
        switch (sortBy) {
            case UPDATE_DATE:
                return "dateModified";
            case NAME:
                return "title";
            case SIZE:
                return "size";
            case CREATE_DATE:
            default:
                return "alias_create_time";
        }
    }

    /** The page's layout, holding the grid ({@code R.id.grid}); 0: the page builds a plain grid. */
    public int getLayoutSource() {
        return 0;
    }

    /** The album's name as the page shows it (and hands to the photo page). */
    public String getAlbumName(String bucketId, String albumName, long secretAlbumId, long type) {
        return albumName;
    }

    /** Whether the page closes (pops) when its album has no media left after a delete. */
    public boolean needPopFragment() {
        return true;
    }

    /** The grid's adapter. */
    public HomePageFragment.TimelineAdapter getAdapter() {
        return mAdapter;
    }

    /** Loads the media again (the selection may have changed). */
    public void reQuery() {
        if (isAdded() && getView() != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /** The cells' size: the grid takes as many columns as cells of the mode fit its width. */
    public void setPictureViewMode(PictureViewMode mode) {
        mPictureViewMode = mode;
        mAdapter.setViewMode(mode, this);
        updateColumns(getResources().getConfiguration());
    }

    private void updateColumns(Configuration config) {
        if (mGrid != null && mGrid.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) mGrid.getLayoutManager()).setSpanCount(columns(config));
        }
    }

    private int columns(Configuration config) {
        if (mPictureViewMode == PictureViewMode.MICRO_THUMB) {
            return COLUMNS;
        }
        int width = Math.round(config.screenWidthDp * getResources().getDisplayMetrics().density);
        int cell = mPictureViewMode.getImageSize().getWidth() + mPictureViewMode.getSpacing();
        return Math.max(COLUMNS - 1, cell > 0 ? width / cell : COLUMNS);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        List<Integer> shown = new ArrayList<>();
        if (mGrid != null) {
            for (int i = 0; i < mGrid.getChildCount(); i++) {
                int position = mGrid.getChildAdapterPosition(mGrid.getChildAt(i));
                if (position != RecyclerView.NO_POSITION && !mAdapter.getItems().get(position).mHeader) {
                    shown.add((int) mAdapter.getItems().get(position).mId);
                }
            }
        }
        onConfigurationChanged(shown, newConfig);
    }

    /**
     * The window changed: the grid's columns follow its width and the first of the media shown before
     * ({@code mediaMetadataId}) stays in view.
     */
    public void onConfigurationChanged(List<Integer> mediaMetadataId, Configuration newConfig) {
        updateColumns(newConfig);
        if (mGrid == null || mediaMetadataId == null || mediaMetadataId.isEmpty()) {
            return;
        }
        List<HomePageFragment.TimelineItem> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).mHeader && items.get(i).mId == mediaMetadataId.get(0)) {
                mGrid.scrollToPosition(i);
                return;
            }
        }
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
        if (getLayoutSource() != 0) {
            View root = inflater.inflate(getLayoutSource(), container, false);
            mRecyclerView = root.findViewById(R.id.grid);
            mGrid = mRecyclerView;
            mEmptyView = root.findViewById(R.id.empty_view);
            setUpGrid(inflater);
            return root;
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        mRecyclerView = new GalleryRecyclerView(inflater.getContext());
        mGrid = mRecyclerView;
        mGrid.setId(R.id.grid);
        setUpGrid(inflater);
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

    private void setUpGrid(LayoutInflater inflater) {
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == HomePageFragment.TimelineAdapter.TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
        mGrid.setLayoutManager(layoutManager);
        mGrid.setAdapter(mAdapter);
        mAdapter.setOnPhotoClickListener((view, item) -> {
            if (mActionMode != null) {
                mChoiceModeListener.toggle(item);
            } else {
                onPhotoClick(view, mAdapter.getItems().indexOf(item));
            }
        });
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
                .setAlbumName(getAlbumName(null, mAlbumName, -1, -1))
                .setUnfoldBurst(true)
                .setEnterType(getEnterType())
                .setInitPosition(position)
                .setCount(getMediaCount())
                .setImageLoadParams(imageLoadParams)
                .setSpecialItemViewInfos(infoList)
                .build()
                .gotoPhotoPage();
    }

    /** Where the photo page that a tap opens is entered from; null: the gallery's own grids. */
    protected EnterTypeUtils.EnterType getEnterType() {
        return null;
    }

    /** A long press starts the action mode with the pressed media checked. */
    private boolean startChoiceMode(HomePageFragment.TimelineItem item) {
        if (mActionMode == null && getActivity() != null) {
            mActionMode = requireActivity().startActionMode(mChoiceModeListener);
        }
        if (mActionMode == null) {
            return false;
        }
        mChoiceModeListener.toggle(item);
        return true;
    }

    /** The action mode ended. */
    public void onExitActionMode() {
    }

    /**
     * The page's action mode: the media tapped while it lasts are checked (the title counts them); its delete
     * asks, then deletes them, and the mode ends. The page closes when its album is left empty and it pops.
     */
    public class AlbumDetailMultiChoiceModeListener implements ActionMode.Callback {
        private final Set<Long> mCheckedIds = new LinkedHashSet<>();

        void toggle(HomePageFragment.TimelineItem item) {
            if (!mCheckedIds.remove(item.mId)) {
                mCheckedIds.add(item.mId);
            }
            if (mActionMode != null) {
                mActionMode.setTitle(String.valueOf(mCheckedIds.size()));
            }
        }

        public long[] getCheckedIds() {
            long[] ids = new long[mCheckedIds.size()];
            int i = 0;
            for (Long id : mCheckedIds) {
                ids[i++] = id;
            }
            return ids;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.album_detail_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_delete || mCheckedIds.isEmpty()) {
                return false;
            }
            long[] ids = getCheckedIds();
            MediaAndAlbumOperations.delete(getActivity(), "AlbumDetailFragmentDelete", false, (count, deleted) -> {
                mode.finish();
                if (count > 0 && count == getMediaCount() && needPopFragment()) {
                    finish();
                }
            }, null, mAlbumId, mAlbumName, DELETE_REASON_ALBUM_DETAIL, ids.length, ids);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mCheckedIds.clear();
            mActionMode = null;
            onExitActionMode();
        }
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
