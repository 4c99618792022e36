package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.adapter.itemmodel.FastScrollerStringCapsuleModel;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.dao.ShareItem;
import com.miui.gallery.ui.pictures.PictureViewMode;
import androidx.fragment.app.Fragment;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.ui.homewidget.HomeTobBannerManager;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.PhotoPageIntent;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.FloatingTextView;
import com.miui.gallery.widget.PanelManager;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsule;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleCalculator;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleContentProvider;
import com.miui.gallery.widget.recyclerview.FastScrollerCapsuleViewProvider;
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.navigator.Navigator;

/**
 * The photos page of the home pager (page 0): the media that the gallery holds (the scanner's and the cloud's,
 * {@link GalleryContract.Media#URI}), newest first, in one group a day, each group under a header with its
 * date. A tap on a photo opens the photo page on it, with the page's media in the same order. With no media it
 * shows the empty page. The list follows changes of the media (a scan, a delete). A
 * fast scroller at the end edge moves through a long timeline and shows the day that the drag reached. A long
 * press on a photo starts the choice mode with it chosen ({@code R.menu.home_page_menu}, as the album pages run
 * theirs over the same adapter): taps choose and unchoose photos, the bar counts them and shares, makes a creation
 * of, adds to an album or deletes the chosen photos; back, the bar's close or a page switch ends it.
 */
public class HomePageFragment extends GalleryFragment implements LoaderManager.LoaderCallbacks<Cursor>, ImmersionMenuSupport {
    private static final String TAG = "HomePageFragment";
    private static final int LOADER_ID = 1;

    static final String[] PROJECTION = {"_id", "localFile", "thumbnailFile", "microthumbfile", "mimeType", "mixedDateTime"};
    static final String SORT_ORDER = "mixedDateTime DESC, _id DESC";
    /** The order of {@code homeSortChange(0)}: the media added last first. */
    static final String SORT_ORDER_ADDED = "_id DESC";
    /** The camera's photos only (the home page's source unless it shows all photos). */
    static final String SELECTION_CAMERA = "localFile LIKE ?";
    static final String CAMERA_PATH_PATTERN = "%/DCIM/Camera/%";
    /** The source switch of the pager's sort menu. */
    public static final int ACTION_SWITCH_SOURCE = 16;
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_LOCAL_FILE = 1;
    private static final int COLUMN_THUMBNAIL_FILE = 2;
    private static final int COLUMN_MICRO_THUMB_FILE = 3;
    private static final int COLUMN_MIME_TYPE = 4;
    private static final int COLUMN_TIME = 5;
    private static final int DELETE_REASON_HOME_PAGE = 2;

    private GalleryRecyclerView mGrid;
    private View mEmptyView;
    private final TimelineAdapter mAdapter = new TimelineAdapter((view, item) -> startChoiceMode(item), this::onPhotoClick);
    private final HomeChoiceModeListener mChoiceModeListener = new HomeChoiceModeListener();
    private ActionMode mActionMode;
    private ContentObserver mMediaObserver;
    private HomeTobBannerManager mTobBannerManager;
    private boolean mShowTips;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_page, container, false);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        mGrid = view.findViewById(R.id.grid);
        mEmptyView = view.findViewById(R.id.empty_view);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), columns(getResources().getConfiguration()));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == TimelineAdapter.TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
        mGrid.setLayoutManager(layoutManager);
        mGrid.setAdapter(mAdapter);
        mGrid.setFastScrollEnabled(true);
    }

    /** The grid's columns: the thumbnails' column count of the screen's orientation, as the other media grids take it. */
    private int columns(Configuration configuration) {
        return getResources().getInteger(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.integer.thumbnail_columns_land : R.integer.thumbnail_columns);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGrid != null && mGrid.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) mGrid.getLayoutManager()).setSpanCount(columns(newConfig));
        }
    }

    /** A tap on a photo chooses or unchooses it in the choice mode, else opens it. */
    private void onPhotoClick(View view, TimelineItem item) {
        if (mActionMode != null) {
            mChoiceModeListener.toggle(item);
        } else {
            gotoPhotoPage(view, item);
        }
    }

    /**
     * A tap on a photo opens the photo page on it, over the page's own query (source and order), so that a swipe
     * shows the next photo of the grid.
     */
    private void gotoPhotoPage(View view, TimelineItem item) {
        if (!isAdded() || item.mHeader) {
            return;
        }
        boolean showAll = GalleryPreferences.HomePage.isHomePageShowAllPhotos();
        new PhotoPageIntent.Builder(this, InternalPhotoPageActivity.class)
                .setAdapterView(mGrid)
                .setUri(GalleryContract.Media.URI)
                .setSelection(showAll ? null : SELECTION_CAMERA)
                .setSelectionArgs(showAll ? null : new String[]{CAMERA_PATH_PATTERN})
                .setOrderBy(GalleryPreferences.HomePage.getHomePageSortType() == 0 ? SORT_ORDER_ADDED : SORT_ORDER)
                // The grid shows each shot of a burst, so the page does too (the position is the grid's).
                .setUnfoldBurst(true)
                .setInitPosition(mAdapter.getMediaPosition(item))
                .setCount(mAdapter.getMediaCount())
                .build()
                .gotoPhotoPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        mMediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded()) {
                    LoaderManager.getInstance(HomePageFragment.this).restartLoader(LOADER_ID, null, HomePageFragment.this);
                }
            }
        };
        requireContext().getContentResolver().registerContentObserver(GalleryContract.AUTHORITY_URI, true, mMediaObserver);
        setupTips();
    }

    @Override
    public void onDestroyView() {
        finishActionMode();
        if (mMediaObserver != null) {
            requireContext().getContentResolver().unregisterContentObserver(mMediaObserver);
            mMediaObserver = null;
        }
        super.onDestroyView();
    }

    /**
     * The media of the home page's source (all photos or the camera's), in the chosen order.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean showAll = GalleryPreferences.HomePage.isHomePageShowAllPhotos();
        String order = GalleryPreferences.HomePage.getHomePageSortType() == 0 ? SORT_ORDER_ADDED : SORT_ORDER;
        return new CursorLoader(requireContext(), GalleryContract.Media.URI, PROJECTION,
                showAll ? null : SELECTION_CAMERA, showAll ? null : new String[]{CAMERA_PATH_PATTERN}, order);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        List<TimelineItem> items = groupByDay(cursor, GalleryPreferences.HomePage.getHomePageViewWay() == 0);
        DefaultLogger.d(TAG, "loaded %d items", items.size());
        mAdapter.setItems(items);
        mGrid.setEmptyView(mEmptyView);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.setItems(new ArrayList<>());
    }

    /**
     * Scrolls the timeline back to its newest photos.
     */
    public void scrollTopPosition() {
        if (mGrid != null) {
            mGrid.scrollToPosition(0);
        }
    }

    /**
     * The pager's view menu: 0 shows the photos by day, 1 the compact grid. The choice is kept.
     */
    public void homeViewModeChange(int viewWay) {
        if (GalleryPreferences.HomePage.getHomePageViewWay() != viewWay) {
            GalleryPreferences.HomePage.setHomePageViewWay(viewWay);
            reload();
        }
    }

    /**
     * The pager's order menu: 0 the media added last first, 1 the latest shots first. The choice is kept.
     */
    public void homeSortChange(int sortType) {
        if (GalleryPreferences.HomePage.getHomePageSortType() != sortType) {
            GalleryPreferences.HomePage.setHomePageSortType(sortType);
            reload();
        }
    }

    /**
     * The page's actions; {@link #ACTION_SWITCH_SOURCE} switches between all photos and the camera's.
     */
    @Override
    public void onActionClick(int action) {
        if (action == ACTION_SWITCH_SOURCE) {
            GalleryPreferences.HomePage.setHomePageShowAllPhotos(!GalleryPreferences.HomePage.isHomePageShowAllPhotos());
            reload();
        }
    }

    /** The pager's "more" menu serves this page; its one action of the page is the source switch. */
    @Override
    public int getSupportedAction() {
        return ACTION_SWITCH_SOURCE;
    }

    @Override
    public View getCompatInsertView() {
        return null;
    }

    private void reload() {
        if (isAdded() && getView() != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /**
     * The home tips after the agreement check: the sync bar and the banners in the panel above the timeline, once
     * the page has its view.
     */
    public void showHomePageTips(boolean ctaChecked, boolean isNewFeatureGuide) {
        DefaultLogger.d(TAG, "showHomePageTips cta %s, new feature guide %s", ctaChecked, isNewFeatureGuide);
        mShowTips = true;
        setupTips();
    }

    private void setupTips() {
        if (mShowTips && mTobBannerManager == null && getView() != null) {
            PanelManager panelManager = new PanelManager(getView().findViewById(R.id.panel_bar));
            mTobBannerManager = new HomeTobBannerManager(requireActivity(), new SyncDownloadManager(requireActivity(), panelManager, null));
            mTobBannerManager.setPanelManager(panelManager);
        }
    }

    /** A long press starts the choice mode with the pressed photo chosen. */
    private boolean startChoiceMode(TimelineItem item) {
        if (mActionMode == null && getActivity() != null) {
            mActionMode = requireActivity().startActionMode(mChoiceModeListener);
            onChoiceModeChanged();
        }
        if (mActionMode == null) {
            return false;
        }
        mChoiceModeListener.toggle(item);
        return true;
    }

    /** Whether the choice mode is on (the pager asks, to keep its swipe and switch off meanwhile). */
    public boolean isInActionMode() {
        return mActionMode != null;
    }

    /** Ends the choice mode (the pager's page switch ends it). */
    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /** The pager neither swipes nor shows its page switch while the page chooses. */
    private void onChoiceModeChanged() {
        if (getParentFragment() instanceof HomeContentFragment) {
            HomeContentFragment home = (HomeContentFragment) getParentFragment();
            Navigator navigator = Navigator.get(home);
            home.setPagerDraggable(navigator != null && navigator.getNavigationMode() == Navigator.Mode.C
                    && !home.isHomeInEditActionMode());
            if (home.getSwitchViewWrapper() != null) {
                if (isInActionMode()) {
                    home.getSwitchViewWrapper().hideSwitchView();
                } else {
                    home.getSwitchViewWrapper().showSwitchView();
                }
            }
        }
    }

    /**
     * The choice mode: the photos tapped while it lasts are chosen (the title counts them, the grid dims them); its
     * menu shares them, makes a creation of them, adds them to an album or deletes them after asking, and ends.
     */
    private class HomeChoiceModeListener implements ActionMode.Callback {
        private final Map<Long, TimelineItem> mChosen = new LinkedHashMap<>();

        void toggle(TimelineItem item) {
            if (mChosen.remove(item.mId) == null) {
                mChosen.put(item.mId, item);
            }
            mAdapter.setChosenIds(mChosen.keySet());
            if (mActionMode != null) {
                mActionMode.setTitle(String.valueOf(mChosen.size()));
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.home_page_menu, menu);
            menu.findItem(R.id.feedback).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            long[] ids = new long[mChosen.size()];
            ArrayList<ShareItem> shareItems = new ArrayList<>();
            boolean hasVideo = false;
            int i = 0;
            for (TimelineItem item : mChosen.values()) {
                ids[i++] = item.mId;
                shareItems.add(new ShareItem(item.mPath, item.mFile, false, 0, 0, 0, item.mMimeType));
                hasVideo |= BaseFileMimeUtil.isVideoFromMimeType(item.mMimeType);
            }
            if (ids.length == 0 || !isAdded()) {
                return false;
            }
            int id = menuItem.getItemId();
            if (id == R.id.action_send) {
                IntentUtil.startSystemShareActivity(HomePageFragment.this, shareItems, null, 0, ids.length);
                mode.finish();
            } else if (id == R.id.action_produce) {
                MediaAndAlbumOperations.doProduceCreation(requireActivity(), keys -> mode.finish(), ids);
            } else if (id == R.id.add_to_album) {
                MediaAndAlbumOperations.addToAlbum(requireActivity(), (added, isMove) -> mode.finish(), false, true,
                        true, hasVideo, ids);
            } else if (id == R.id.delete) {
                MediaAndAlbumOperations.delete(requireActivity(), "HomePageFragmentDelete", false,
                        (count, deleted) -> mode.finish(), null, -1, null, DELETE_REASON_HOME_PAGE, ids.length, ids);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mChosen.clear();
            mAdapter.setChosenIds(mChosen.keySet());
            mActionMode = null;
            onChoiceModeChanged();
        }
    }

    /**
     * The page shows no action views of its own in the pager's bar.
     */
    public void refreshActionViewVisible() {
    }

    /**
     * The pager's floating text shows the day of the first photo in view once the timeline is scrolled.
     */
    public void showFloatingTextView() {
        if (mGrid != null && mGrid.findFirstVisibleItemPosition() > 0) {
            forceVisibleFloatingTextView();
        }
    }

    /**
     * Shows the pager's floating text with the day of the first photo in view.
     */
    public void forceVisibleFloatingTextView() {
        FloatingTextView floatingTextView = findFloatingTextView();
        if (floatingTextView == null || mGrid == null || mAdapter.getItemCount() == 0) {
            return;
        }
        int position = Math.max(0, mGrid.findFirstVisibleItemPosition());
        FloatingTextView.TopTime topTime = new FloatingTextView.TopTime();
        topTime.setFirstTime(DateUtils.formatDateTime(requireContext(), mAdapter.getItemTime(position),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        floatingTextView.setText(topTime, null);
        floatingTextView.show();
    }

    /** The pager lays its floating text over the window's content. */
    private FloatingTextView findFloatingTextView() {
        if (getActivity() == null) {
            return null;
        }
        return findFloatingTextView(getActivity().getWindow().getDecorView());
    }

    private static FloatingTextView findFloatingTextView(View view) {
        if (view instanceof FloatingTextView) {
            return (FloatingTextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FloatingTextView found = findFloatingTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What a tap to share sends from this page: nothing (the choice mode shares from its bar).
     */
    public TapShareData getTapShareData() {
        return null;
    }

    /**
     * The page handles no key shortcut of its own.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The page offers no keyboard shortcuts of its own.
     */
    public void onFragmentProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    /**
     * The rows of the timeline for media sorted newest first: a header at the start of each day (in the
     * device's time zone), then that day's media; in the compact view ({@code byDay} false) the media without the day headers.
     */
    static List<TimelineItem> groupByDay(Cursor cursor, boolean byDay) {
        List<TimelineItem> items = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return items;
        }
        Calendar calendar = Calendar.getInstance();
        long currentDay = Long.MIN_VALUE;
        do {
            long time = cursor.getLong(COLUMN_TIME);
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long day = calendar.getTimeInMillis();
            if (byDay && day != currentDay) {
                currentDay = day;
                items.add(TimelineItem.header(day));
            }
            String file = cursor.getString(COLUMN_LOCAL_FILE);
            items.add(TimelineItem.media(cursor.getLong(COLUMN_ID), time, displayPath(cursor),
                    file != null && !file.isEmpty() ? file : cursor.getString(COLUMN_THUMBNAIL_FILE),
                    cursor.getString(COLUMN_MIME_TYPE)));
        } while (cursor.moveToNext());
        return items;
    }

    /**
     * The smallest file that shows the media: its micro thumbnail, its thumbnail, else the original.
     */
    private static String displayPath(Cursor cursor) {
        for (int column : new int[]{COLUMN_MICRO_THUMB_FILE, COLUMN_THUMBNAIL_FILE, COLUMN_LOCAL_FILE}) {
            String path = cursor.getString(column);
            if (path != null && !path.isEmpty() && new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    static final class TimelineItem {
        final boolean mHeader;
        final long mId;
        final long mTime;
        final String mPath;
        /** The media's own file (the original, else its thumbnail): what a share sends. */
        final String mFile;
        final String mMimeType;

        private TimelineItem(boolean header, long id, long time, String path, String file, String mimeType) {
            mHeader = header;
            mId = id;
            mTime = time;
            mPath = path;
            mFile = file;
            mMimeType = mimeType;
        }

        static TimelineItem header(long day) {
            return new TimelineItem(true, -1, day, null, null, null);
        }

        static TimelineItem media(long id, long time, String path, String file, String mimeType) {
            return new TimelineItem(false, id, time, path, file, mimeType);
        }
    }

    public static final class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements FastScrollerCapsuleViewProvider, FastScrollerCapsuleCalculator {
        static final int TYPE_HEADER = 0;
        static final int TYPE_MEDIA = 1;
        private static final int CHOSEN_TINT = 0x80000000;
        private final OnPhotoLongClickListener mLongClickListener;
        private OnPhotoClickListener mClickListener;
        private List<TimelineItem> mItems = new ArrayList<>();
        private final FastScrollerStringCapsuleModel mCapsuleModel = new FastScrollerStringCapsuleModel();
        private Context mContext;
        private PictureViewMode mViewMode;
        private Fragment mOwner;
        private Set<Long> mChosenIds = Collections.emptySet();

        TimelineAdapter(OnPhotoLongClickListener longClickListener, OnPhotoClickListener clickListener) {
            mLongClickListener = longClickListener;
            mClickListener = clickListener;
        }

        /** The position of the media item among the media (the day headers not counted). */
        int getMediaPosition(TimelineItem item) {
            int position = 0;
            for (TimelineItem each : mItems) {
                if (each == item) {
                    return position;
                }
                if (!each.mHeader) {
                    position++;
                }
            }
            return -1;
        }

        int getMediaCount() {
            int count = 0;
            for (TimelineItem each : mItems) {
                if (!each.mHeader) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            mContext = recyclerView.getContext();
        }

        @Override
        public FastScrollerCapsule createFastScrollerCapsule() {
            return new FastScrollerCapsule(mContext);
        }

        @Override
        public boolean isShowCapsule() {
            return true;
        }

        /**
         * The day of the position: the date of the group that holds it.
         */
        @Override
        public FastScrollerCapsuleContentProvider getCapsuleContent(int position) {
            if (position >= 0 && position < mItems.size()) {
                mCapsuleModel.setContent(DateUtils.formatDateTime(mContext, mItems.get(position).mTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            }
            return mCapsuleModel;
        }

        /**
         * The drag's share of the track is the position's share of the list.
         */
        @Override
        public int getDataPositionByDrag(int startPosition, int rangeSize, float dragDistance, int totalItemCount) {
            if (rangeSize <= 0 || totalItemCount <= 0) {
                return startPosition;
            }
            float fraction = Math.max(0f, Math.min(1f, dragDistance / rangeSize));
            return startPosition + Math.round(fraction * (totalItemCount - 1 - startPosition));
        }

        /** The cells' size: thumbnails load with the mode's options, for as long as the page {@code owner} lives. */
        public void setViewMode(PictureViewMode mode, Fragment owner) {
            mViewMode = mode;
            mOwner = owner;
            notifyDataSetChanged();
        }

        /** A tap on a photo (the album detail page opens the photo page; the home page has no tap). */
        void setOnPhotoClickListener(OnPhotoClickListener listener) {
            mClickListener = listener;
        }

        List<TimelineItem> getItems() {
            return mItems;
        }

        /** The media that a choice mode has chosen: their cells are dimmed. */
        void setChosenIds(Set<Long> ids) {
            mChosenIds = ids;
            notifyDataSetChanged();
        }

        long getItemTime(int position) {
            return mItems.get(Math.min(position, mItems.size() - 1)).mTime;
        }

        void setItems(List<TimelineItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).mHeader ? TYPE_HEADER : TYPE_MEDIA;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view;
            if (viewType == TYPE_HEADER) {
                TextView title = new TextView(context);
                int padding = dp(context, 12);
                title.setPadding(padding, padding, padding, dp(context, 6));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setId(R.id.title);
                view = title;
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ImageView image = new SquareImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setId(R.id.micro_thumb);
                int gap = dp(context, 1);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(gap, gap, gap, gap);
                image.setLayoutParams(params);
                view = image;
            }
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            if (viewType == TYPE_MEDIA) {
                view.setOnLongClickListener(v -> {
                    int position = holder.getBindingAdapterPosition();
                    return position != RecyclerView.NO_POSITION
                            && mLongClickListener.onPhotoLongClick(v, mItems.get(position));
                });
                view.setOnClickListener(v -> {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mClickListener != null) {
                        mClickListener.onPhotoClick(v, mItems.get(position));
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TimelineItem item = mItems.get(position);
            if (item.mHeader) {
                ((TextView) holder.itemView).setText(DateUtils.formatDateTime(holder.itemView.getContext(), item.mTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
            } else {
                ImageView image = (ImageView) holder.itemView;
                image.setContentDescription(DateUtils.formatDateTime(image.getContext(), item.mTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
                image.setColorFilter(mChosenIds.contains(item.mId) ? CHOSEN_TINT : 0);
                if (item.mPath != null) {
                    if (mViewMode != null && mOwner != null && mOwner.getContext() != null) {
                        Glide.with(mOwner).load(new File(item.mPath)).apply(mViewMode.getRequestOptions()).into(image);
                    } else {
                        Glide.with(image).load(new File(item.mPath)).centerCrop().into(image);
                    }
                } else {
                    Glide.with(image).clear(image);
                    image.setImageDrawable(null);
                }
            }
        }

        private static int dp(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }

    interface OnPhotoLongClickListener {
        boolean onPhotoLongClick(View view, TimelineItem item);
    }

    interface OnPhotoClickListener {
        void onPhotoClick(View view, TimelineItem item);
    }

    /**
     * A grid cell as high as it is wide.
     */
    private static final class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
            setBackgroundColor(0xFFDDDDDD);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
