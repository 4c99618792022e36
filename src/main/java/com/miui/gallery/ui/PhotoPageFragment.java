package com.miui.gallery.ui;

import com.miui.gallery.ui.photoPage.ConfigMenuPreLoadMenuTask;
import com.miui.gallery.ui.photoPage.PhotoPageMenuPreLoadProcess;
import com.miui.gallery.ui.photoPage.bars.data.GalleryMenuBuilder;
import com.miui.gallery.ui.photoPage.bars.menuitem.BaseMenuItemDelegate;
import com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.R;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.editor.photo.PhotoEditor;
import com.miui.gallery.video.editor.ui.VideoEditorActivity;
import com.miui.gallery.loader.BaseLoader;
import com.miui.gallery.loader.CloudSetLoader;
import com.miui.gallery.loader.WidgetSetLoader;
import com.miui.gallery.loader.UriSetLoader;
import com.miui.gallery.model.BaseCloudDataSet;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.model.PhotoLoaderSource;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.PhotoPageOrientationManagerWhenPicker;
import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil;
import com.miui.gallery.ui.photoPage.bars.data.DataProvider;
import com.miui.gallery.ui.photoPage.hdr.HdrManager;
import com.miui.gallery.ui.photoPage.bars.view.AbstractPhotoPageTopMenuBar;
import com.miui.gallery.ui.photoPage.bars.view.ActionBarCustomViewBuilder;
import com.miui.gallery.ui.photoPage.bars.view.IViewProvider;
import com.miui.gallery.ui.photoPage.bars.view.PhotoPageChoiceModeTopBar;
import com.miui.gallery.ui.photoPage.bars.menuitem.AddCloud;
import com.miui.gallery.ui.photoPage.bars.menuitem.Delete;
import com.miui.gallery.ui.photoPage.bars.menuitem.DownloadOriginal;
import com.miui.gallery.ui.photoPage.bars.menuitem.ExportGif;
import com.miui.gallery.ui.photoPage.bars.menuitem.ExportVideo;
import com.miui.gallery.ui.photoPage.bars.menuitem.Multiple;
import com.miui.gallery.ui.photoPage.bars.menuitem.ScanForm;
import com.miui.gallery.ui.photoPage.bars.menuitem.PasteEditPoints;
import com.miui.gallery.ui.photoPage.bars.menuitem.RemoveSecret;
import com.miui.gallery.ui.photoPage.bars.menuitem.RestoreOriginImage;
import com.miui.gallery.ui.photoPage.bars.menuitem.Segment;
import com.miui.gallery.ui.photoPage.bars.menuitem.Save;
import com.miui.gallery.ui.photoPage.bars.menuitem.SetVideoWallPaper;
import com.miui.gallery.ui.photoPage.bars.menuitem.VideoToLive;
import com.miui.gallery.ui.photoPage.bars.menuitem.WaterMark;
import com.miui.gallery.view.menu.IMenuItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraParams;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.videoscreenshots.SendUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo page: the items of the list it was opened from (the query that {@link com.miui.gallery.util.PhotoPageIntent}
 * carries: uri, selection, arguments, order), in the same order, opened at the tapped item; a swipe shows the next.
 * Another app's uri (file:// or content://) is one item; a uri that names nothing readable shows the page's error
 * state. The bars show the date of the item (or another app's file name, in the action bar) and the menu that the menu filters offer
 * for the item, its mime type and how the page was entered ({@link PhotoPageMenuManager}): share, favourite, edit,
 * delete (another app's item: save, a copy into the camera folder), and under "more" the details, rename and set as. A tap on the photo hides or shows the bars.
 * The activity finds this fragment by the tag "PhotoPageFragment" for the AI actions and tap share.
 */
public class PhotoPageFragment extends BasePhotoPageBarsDelegateFragment implements LoaderManager.LoaderCallbacks<BaseDataSet>,
        com.miui.gallery.util.photoview.preload.PreloadHelperProvider,
        PhotoPageMenuManager.IMenuOwner, com.miui.gallery.ui.photoPage.bars.IPhotoPageActionBarManager {
    private static final String TAG = "PhotoPageFragment";
    private static final int LOADER_ID = 1;

    private com.miui.gallery.widget.ViewPager mPager;
    private PhotoPagerHelper mPagerHelper;
    private PhotoPageAdapter mAdapter;
    private View mErrorView;
    private LinearLayout mBottomBar;
    public final PhotoPageMenuManager mMenuManager = new PhotoPageMenuManager();
    /** The page's video player: a video item's page plays through it once it is the page shown. */
    private com.miui.gallery.video.VideoPlayManager mVideoPlayManager;
    /** The special videos' enter buttons (slow motion, subtitles, tags): the type codes and their callbacks. */
    private final SpecialTypeManager mSpecialTypeManager = new SpecialTypeManager();
    private com.miui.gallery.video.videoscreenshots.customview.ScreenShot8kView mScreenShotView;
    /** What the menu items' delegates read of the page: the item shown, its set and position; a change reloads. */
    private final DataProvider mDataProvider = new DataProvider(this::reload);
    private final Delete mDelete = Delete.instance(new PageMenuItem(MenuItemType.DELETE));
    /** The items whose delegates the menu's pre-load makes (the page does send, favourite, edit, delete and more itself). */
    private static final MenuItemType[] PRELOAD_ITEMS = {MenuItemType.SEND, MenuItemType.FAVORITE, MenuItemType.EDIT,
            MenuItemType.DELETE, MenuItemType.MORE, MenuItemType.PURGE, MenuItemType.RECOVERY, MenuItemType.ADD_CLOUD,
            MenuItemType.REMOVE_SECRET};
    private final PhotoPageMenuPreLoadProcess mMenuPreLoadProcess =
            new PhotoPageMenuPreLoadProcess(new PhotoPageMenuManager.MenuConfigurator());
    private ConcurrentHashMap<MenuItemType, IMenuItemDelegate> mPreLoadDelegates;
    private LinkedHashMap<Integer, IMenuItemDelegate> mMenuDelegates = new LinkedHashMap<>();
    private final Save mSave = Save.instance(new PageMenuItem(MenuItemType.SAVE));
    private final RemoveSecret mRemoveSecret = RemoveSecret.instance(new PageMenuItem(MenuItemType.REMOVE_SECRET));
    private final RestoreOriginImage mRestoreOriginImage = RestoreOriginImage.instance(new PageMenuItem(MenuItemType.RESTORE_ORIGIN_IMAGE));
    private final SetVideoWallPaper mSetVideoWallPaper = SetVideoWallPaper.instance(new PageMenuItem(MenuItemType.SET_VIDEO_WALLPAPER));
    private final WaterMark mWaterMark = WaterMark.instance(new PageMenuItem(MenuItemType.WATERMARK));
    private final VideoToLive mVideoToLive = VideoToLive.instance(new PageMenuItem(MenuItemType.VIDEO_TO_LIVE));
    private final PasteEditPoints mPasteEditPoints = PasteEditPoints.instance(new PageMenuItem(MenuItemType.PASTE_EDIT_POINTS));
    private final Segment mSegment = Segment.instance(new PageMenuItem(MenuItemType.SEGMENT));
    /** The delegates of the items under "more" that the page does not do itself (add to an album, the tools). */
    private final java.util.Map<MenuItemType, BaseMenuItemDelegate> mMoreDelegates = new java.util.EnumMap<>(MenuItemType.class);
    {
        mMoreDelegates.put(MenuItemType.ADD_CLOUD, AddCloud.instance(new PageMenuItem(MenuItemType.ADD_CLOUD)));
        mMoreDelegates.put(MenuItemType.EXPORT_GIF, ExportGif.instance(new PageMenuItem(MenuItemType.EXPORT_GIF)));
        mMoreDelegates.put(MenuItemType.EXPORT_VIDEO, ExportVideo.instance(new PageMenuItem(MenuItemType.EXPORT_VIDEO)));
        mMoreDelegates.put(MenuItemType.MULTIPLE, Multiple.instance(new PageMenuItem(MenuItemType.MULTIPLE)));
        mMoreDelegates.put(MenuItemType.SCAN_FORM, ScanForm.instance(new PageMenuItem(MenuItemType.SCAN_FORM)));
        mMoreDelegates.put(MenuItemType.DOWNLOAD_ORIGINAL, DownloadOriginal.instance(new PageMenuItem(MenuItemType.DOWNLOAD_ORIGINAL)));
    }
    private boolean mPositioned;
    private PopupMenu mMorePopup;

    /** The sources of the page's items: the gallery's own media, else another app's uri. */
    private final PhotoLoaderSource[] mLoaderSources = {
            new PhotoLoaderSource() {
                @Override
                public boolean match(Uri uri) {
                    return uri != null && GalleryContract.AUTHORITY.equals(uri.getAuthority());
                }

                @Override
                public BaseLoader createDataLoader(Context context, Uri uri, Bundle args) {
                    // A widget's photo: the photos of the widget's collection, in the widget's order.
                    if (args.containsKey(WidgetSetLoader.EXTRA_WIDGET_COLLECTION_TYPE)) {
                        return new WidgetSetLoader(context, uri, args);
                    }
                    return new CloudSetLoader(context, uri, args);
                }
            },
            new PhotoLoaderSource() {
                @Override
                public boolean match(Uri uri) {
                    return true;
                }

                @Override
                public BaseLoader createDataLoader(Context context, Uri uri, Bundle args) {
                    return new UriSetLoader(context, uri, args.getString(EXTRA_MIME_TYPE));
                }
            }
    };
    private static final String EXTRA_MIME_TYPE = "photo_page_mime_type";
    /** The uri that the page was opened on (the intent's data). */
    private static final String ARG_PAGE_URI = "photo_page_uri";

    public static PhotoPageFragment newInstance(Intent intent) {
        PhotoPageFragment fragment = new PhotoPageFragment();
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        args.putParcelable(ARG_PAGE_URI, intent.getData());
        args.putString(EXTRA_MIME_TYPE, intent.getType());
        fragment.setArguments(args);
        return fragment;
    }

    private Uri getPageUri() {
        Bundle args = getArguments();
        Uri uri = args != null ? args.getParcelable(ARG_PAGE_URI) : null;
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = view.findViewById(R.id.photo_pager);
        mPagerHelper = new PhotoPagerHelper(mPager);
        mErrorView = view.findViewById(R.id.empty_view);
        mBottomBar = view.findViewWithTag("bottom_bar");
        Bundle pageArgs = getArguments() != null ? getArguments() : new Bundle();
        if (pageArgs.getBoolean(com.miui.gallery.util.PhotoPageIntent.EXTRA_IN_CHOICE, false) && getActivity() != null) {
            // Choice mode (a list's checked items looked over): the choice-mode top bar checks the item shown.
            mDataProvider.getFieldData().isInChoiceMode = true;
            long[] checkedIds = pageArgs.getLongArray(com.miui.gallery.util.PhotoPageIntent.EXTRA_CHECKED_IDS);
            if (checkedIds != null) {
                for (long id : checkedIds) {
                    mCheckedIds.add(id);
                }
            }
            AbstractPhotoPageTopMenuBar.ListenerInfo listenerInfo = new AbstractPhotoPageTopMenuBar.ListenerInfo();
            listenerInfo.mOnBackClickListener = v -> requireActivity().finish();
            listenerInfo.mOnCheckedChangeListener = (button, checked) -> onChoiceCheckedChanged(checked);
            mChoiceModeTopBar = new PhotoPageChoiceModeTopBar(getActivity(), listenerInfo, new TopBarViewProvider(),
                    this, ActionBarCustomViewBuilder.CustomViewType.CHOICE_MODE);
            // The choice bar is the activity's top bar in place of its date title.
            androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setCustomView(mChoiceModeTopBar.getRootView(), new androidx.appcompat.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        if (EnterTypeUtils.isFromPick(getEnterType()) && getActivity() != null) {
            // A page opened inside a pick keeps its orientation fixed (portrait; BEHIND on a tablet or inner screen).
            mOrientationManager = new PhotoPageOrientationManagerWhenPicker(this, new java.util.HashMap<>(), null);
            mOrientationManager.onCreate(savedInstanceState);
        }
        mAdapter = new PhotoPageAdapter(view.getContext());
        mAdapter.setOnItemClickListener(v -> toggleBars());
        mPager.setAdapter(mAdapter);
        mVideoPlayManager = new com.miui.gallery.video.VideoPlayManager(mDataProvider, this, mSpecialTypeManager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mVideoPlayManager != null) {
                    mVideoPlayManager.onPageScrolled(position, positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mVideoPlayManager != null) {
                    mVideoPlayManager.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mPagerHelper.getActiveItemCount(); i++) {
                    PhotoPageItem page = mPagerHelper.getItemByNativeIndex(i);
                    if (page instanceof PhotoPageImageItem && page.getPosition() != position) {
                        ((PhotoPageImageItem) page).onUnSelected();
                    }
                }
                onItemChanged(position);
            }
        });
        if (getActivity() instanceof GalleryActivity) {
            mDelete.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mSave.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mRemoveSecret.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mRestoreOriginImage.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mSetVideoWallPaper.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mWaterMark.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mVideoToLive.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mPasteEditPoints.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
            mSegment.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
        }
        if (getActivity() != null) {
            // The HDR display: a manager for this activity (when the HDR switch is on), on the page's pager.
            mDataProvider.getFieldData().mCurrent.setInMultiWindowMode(getActivity().isInMultiWindowMode());
            HdrManager.attach(getActivity());
            HdrManager.getInstance().attachPhotoPage(mPagerHelper, view, getActivity(), mDataProvider);
            if (mFaceRoiPhotoManager == null) {
                // The photos with a face region (by time) for the face zoom, kept in the view model while the activity lives.
                mFaceRoiPhotoManager = new com.miui.gallery.ui.photoPage.bars.data.FaceRoiPhotoManager(requireActivity(), mDataProvider);
            }
        }
        // A cloud space bought meanwhile (the cloud service's broadcast) is read again and the top bar follows it.
        TopBarCloudSpaceUtil.getInstance().registerPurchaseReceiver(requireContext().getApplicationContext(), mMenuManager);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    private com.miui.gallery.util.photoview.preload.PhotoPagePreloadHelper mPreloadHelper;
    /** The pick's orientation manager: made only for a page opened from a picker. */
    private PhotoPageOrientationManagerWhenPicker mOrientationManager;
    private com.miui.gallery.ui.photoPage.bars.data.FaceRoiPhotoManager mFaceRoiPhotoManager;
    private PhotoPageChoiceModeTopBar mChoiceModeTopBar;
    /** In choice mode: the ids of the checked items, in the order they were checked. */
    private final java.util.LinkedHashSet<Long> mCheckedIds = new java.util.LinkedHashSet<>();

    /** The shown item is checked or unchecked: the page's result is the checked ids. */
    private void onChoiceCheckedChanged(boolean checked) {
        BaseDataItem item = getCurrentItem();
        if (item == null || getActivity() == null) {
            return;
        }
        if (checked) {
            mCheckedIds.add(item.getKey());
        } else {
            mCheckedIds.remove(item.getKey());
        }
        long[] ids = new long[mCheckedIds.size()];
        int i = 0;
        for (long id : mCheckedIds) {
            ids[i++] = id;
        }
        getActivity().setResult(android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.miui.gallery.util.PhotoPageIntent.EXTRA_CHECKED_IDS, ids));
    }

    /** The page's video player does not move the top bar. */
    @Override
    public boolean isVideoPlayerSupportActionBarAdjust() {
        return false;
    }

    /** The page's top bar views: the choice-mode bar inflated from its layout. */
    private static class TopBarViewProvider implements IViewProvider {
        @Override
        public View getTopBarView(ViewGroup parent, ActionBarCustomViewBuilder.CustomViewType type) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_page_top_bar, parent, false);
        }

        @Override
        public void startPrepare() {
        }

        @Override
        public void prepareActionBarViews() {
        }

        @Override
        public void release() {
        }
    }

    /** The photos with a face region taken near an item (made with the page's view). */
    public com.miui.gallery.ui.photoPage.bars.data.FaceRoiPhotoManager getFaceRoiPhotoManager() {
        return mFaceRoiPhotoManager;
    }

    /** The preload of the neighbours of the page shown, made with the page. */
    @Override
    public com.miui.gallery.util.photoview.preload.PhotoPagePreloadHelper providePreloadHelper() {
        if (mPreloadHelper == null) {
            mPreloadHelper = new com.miui.gallery.util.photoview.preload.PhotoPagePreloadHelper(requireContext());
        }
        return mPreloadHelper;
    }

    @Override
    public void onDestroyView() {
        if (mPreloadHelper != null) {
            mPreloadHelper.cancel();
        }
        TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(requireContext().getApplicationContext());
        HdrManager.getInstance().onWholeDisplayDestroy();
        HdrManager.destroy(getActivity());
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onDestroy();
            mVideoPlayManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        HdrManager.updateCurrentKey(getActivity());
        HdrManager.getInstance().onWholeDisplayResume();
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onResume();
        }
    }

    @Override
    public void onPause() {
        HdrManager.getInstance().onWholeDisplayPause();
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        mDataProvider.getFieldData().mCurrent.setInMultiWindowMode(isInMultiWindowMode);
        HdrManager.getInstance().onMultiWindowModeChanged();
    }

    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDataProvider.getViewModelData().dispatchConfigurationChanged(newConfig);
        if (mOrientationManager != null) {
            mOrientationManager.onConfigurationChanged(newConfig);
        }
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mOrientationManager != null) {
            mOrientationManager.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onStop();
        }
        super.onStop();
    }

    /** The system's video player (request 45, started on the activity by the page's video manager) came back. */
    public void onVideoPlayerResult(int requestCode, int resultCode, Intent data) {
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @NonNull
    @Override
    public Loader<BaseDataSet> onCreateLoader(int id, Bundle bundle) {
        Uri uri = getPageUri();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        for (PhotoLoaderSource source : mLoaderSources) {
            if (source.match(uri)) {
                return source.createDataLoader(requireContext(), uri, args);
            }
        }
        throw new IllegalStateException("no source for " + uri);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<BaseDataSet> loader, BaseDataSet dataSet) {
        int current = mPager.getCurrentItem();
        mAdapter.setDataSet(dataSet);
        int count = mAdapter.getCount();
        DefaultLogger.d(TAG, "loaded %d items", count);
        if (count == 0) {
            showError();
            return;
        }
        mErrorView.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        int position = mPositioned ? Math.min(current, count - 1) : dataSet.getInitPosition();
        mPositioned = true;
        mPager.setCurrentItem(position, false);
        onItemChanged(position);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<BaseDataSet> loader) {
        if (mAdapter != null) {
            mAdapter.setDataSet(null);
        }
    }

    /** Nothing to show (a uri of no file, a list emptied by deletes): the page's error state. */
    private void showError() {
        mPager.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        setTitle(null);
        mBottomBar.removeAllViews();
    }

    private void onItemChanged(int position) {
        BaseDataItem item = mAdapter.getDataItem(position);
        if (item == null) {
            return;
        }
        providePreloadHelper().preload(getDataSet(), position);
        mDataProvider.getFieldData().mCurrent.set(getDataSet(), item, position);
        if (item instanceof UriItem || item.getCreateTime() <= 0) {
            setTitle(item.getTitle());
        } else {
            setTitle(DateUtils.formatDateTime(requireContext(), item.getCreateTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        }
        if (mChoiceModeTopBar != null) {
            mChoiceModeTopBar.setTitle(item.getTitle());
            mChoiceModeTopBar.setChecked(mCheckedIds.contains(item.getKey()));
        }
        refreshMenu(item);
        refreshSpecialTypeEnter(item);
        // The HDR display reads the shown page and its neighbours once the pager has laid them out.
        mPager.post(() -> HdrManager.getInstance().setPageSettled(position));
        // A video plays in the page once it is the page shown (the pager lays its pages out first).
        mPager.post(() -> {
            if (mAdapter != null && mAdapter.getDataItem(mPager.getCurrentItem()) == item) {
                if (mVideoPlayManager != null) {
                    mVideoPlayManager.updateItem(item);
                    mVideoPlayManager.settleItem();
                }
                mAdapter.playVideo(mPager, item);
            }
        });
    }

    /** The top bar (the activity's action bar) shows the item's date or file name. */
    private void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** A tap on the photo shows or hides the bars. */
    private void toggleBars() {
        setActionBarVisible(mBottomBar.getVisibility() != View.VISIBLE, false);
    }

    /** Shows or hides the page's bars (the top bar and the bottom menu); the video player hears of it. */
    public void setActionBarVisible(boolean show, boolean anim) {
        if (mBottomBar == null) {
            return;
        }
        mBottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        androidx.appcompat.app.ActionBar actionBar = getActivity() instanceof androidx.appcompat.app.AppCompatActivity
                ? ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar() : null;
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        if (mVideoPlayManager != null) {
            mVideoPlayManager.onActionBarVisibilityChanged(show);
        }
    }

    /** The 8K frame capture covers the page: the bars go while it shows and come back after. */
    public void updateActionBarBy8kShot(boolean show) {
        setActionBarVisible(show, false);
    }

    /** The 8K frame capture's view over the page. */
    public void addScreenShotsView(com.miui.gallery.video.videoscreenshots.customview.ScreenShot8kView view) {
        if (mScreenShotView == null && getView() instanceof ViewGroup) {
            mScreenShotView = view;
            ((ViewGroup) getView()).addView(view);
        }
    }

    public com.miui.gallery.widget.ViewPager getPager() {
        return mPager;
    }

    public com.miui.gallery.video.VideoPlayManager getVideoPlayManager() {
        return mVideoPlayManager;
    }

    /** The page's orientation control: the pick's manager's for a page opened from a picker; else none (the page follows the activity). */
    public com.miui.gallery.ui.photoPage.PhotoPageOrientationManager.IPhotoPageOrientationManagerController getOrientationController() {
        return mOrientationManager != null
                ? (com.miui.gallery.ui.photoPage.PhotoPageOrientationManager.IPhotoPageOrientationManagerController) mOrientationManager.getManagerController()
                : null;
    }

    /** The page's cast to a screen nearby, over the cast client (the connected TV) and MiPlay. */
    public com.miui.gallery.ui.photoPage.bars.menuitem.Cast.ProjectionManager getProjectManager() {
        return mProjectionManager;
    }

    private final com.miui.gallery.ui.photoPage.bars.menuitem.Cast.ProjectionManager mProjectionManager =
            new com.miui.gallery.ui.photoPage.bars.menuitem.Cast.ProjectionManager() {
                @Override
                public boolean isConnected() {
                    com.miui.gallery.projection.DrariRoCastClientController controller =
                            com.miui.gallery.projection.DrariRoCastClientController.getInstance();
                    return controller != null && controller.isConnected();
                }

                @Override
                public boolean isMiPlayConnected() {
                    return com.miui.gallery.miplay.GalleryMiPlayManager.getInstance().checkMiplayCondition();
                }

                @Override
                public void stopMiPlay() {
                    com.miui.gallery.miplay.GalleryMiPlayManager.getInstance().registerMiplayCirculateStatusListener(null);
                }

                @Override
                public void stopPhotoShow() {
                    com.miui.gallery.projection.DrariRoCastClientController.getInstance().stopPhotoShow();
                }

                @Override
                public void onMirrorResume(String path) {
                    com.miui.gallery.projection.DrariRoCastClientController.getInstance().updateCurrentPhoto(path, 0);
                }
            };

    /** The height of the bottom menu folded to one row, which the system's player keeps free. */
    public int getVideoMenuCollapsedHeight() {
        return mBottomBar != null ? mBottomBar.getHeight() : 0;
    }

    /** Whether the page is being slid away (a share's slide-down): the video waits. */
    public boolean isSlippingOrSlipped() {
        return mDataProvider.getFieldData().mCurrent.isSlipped;
    }

    /** Closes the more menu's pop-up, if it shows. */
    public void closeMenuPop() {
        if (mMorePopup != null) {
            mMorePopup.dismiss();
            mMorePopup = null;
        }
    }

    /** The orientation lock button follows the lock: this page has none. */
    public void refreshTopBarLockEnter() {
    }

    /** The top bar comes back after the system's player: the item's menu again. */
    public void refreshVideoTopBar() {
        BaseDataItem item = getCurrentDataItemForVideo();
        if (item != null) {
            refreshMenu(item);
        }
    }

    private BaseDataItem getCurrentDataItemForVideo() {
        return mAdapter != null && mPager != null ? mAdapter.getDataItem(mPager.getCurrentItem()) : null;
    }

    /**
     * The special videos' enter buttons: a callback for each type code (with its priority), told when an item of
     * that type is recognised and when its button is tapped.
     */
    public static class SpecialTypeManager {
        public interface Callback {
            void onRecognized(BaseDataItem dataItem, boolean isRecognized);

            void onEnterClick(BaseDataItem dataItem);
        }

        private final java.util.Map<Integer, Callback> mCallbacks = new java.util.HashMap<>();
        private final java.util.Map<Integer, Integer> mPriorities = new java.util.HashMap<>();

        /** The callback of a type; of two for one type, the one of the higher priority stays. */
        public void addTypeCallback(int type, Callback callback, int priority) {
            Integer old = mPriorities.get(type);
            if (old == null || priority >= old) {
                mCallbacks.put(type, callback);
                mPriorities.put(type, priority);
            }
        }

        public Callback getTypeCallback(int type) {
            return mCallbacks.get(type);
        }

        /**
         * The item's special types (its row's old flags and type ids) that have a callback: the one of the highest
         * priority is told that the item is recognised and is returned (the page's enter goes to it); null for none.
         */
        public Callback recognize(BaseDataItem item) {
            Callback found = null;
            int best = Integer.MIN_VALUE;
            for (Integer type : com.miui.gallery.util.specialtype.SpecialTypeHelper.mergeSpecialTypeFlags(
                    item.getSpecialTypeFlags(), item.getSpecialFlags())) {
                if (mCallbacks.containsKey(type) && mPriorities.get(type) > best) {
                    found = mCallbacks.get(type);
                    best = mPriorities.get(type);
                }
            }
            if (found != null) {
                found.onRecognized(item, true);
            }
            return found;
        }
    }

    /**
     * The shown item's special type enter ({@code special_type_enter}): the item's row gives its special types (the
     * page's data set does not read them), the page's {@link SpecialTypeManager} recognises it and a tap goes to its callback.
     */
    private void refreshSpecialTypeEnter(BaseDataItem item) {
        View enter = getView() != null ? getView().findViewById(R.id.special_type_enter) : null;
        if (enter == null) {
            return;
        }
        if (item instanceof CloudItem && item.getKey() > 0 && !item.isSpecialTypeRecognized()) {
            try (android.database.Cursor cursor = requireContext().getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                    new String[]{"specialTypeFlags", "specialTypeFlagsNew"}, "_id = ?",
                    new String[]{String.valueOf(item.getKey())}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    item.setSpecialTypeFlags(cursor.getLong(0)).setSpecialFlags(cursor.getString(1));
                }
            }
        }
        SpecialTypeManager.Callback callback = mSpecialTypeManager.recognize(item);
        enter.setVisibility(callback != null ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(callback != null ? v -> callback.onEnterClick(item) : null);
    }

    /** How the page was entered: the opener's enter type; another app's view intent when it names none. */
    public EnterTypeUtils.EnterType getEnterType() {
        EnterTypeUtils.EnterType enterType = EnterTypeUtils.getEnterFrom(getArguments());
        if (enterType == null && getActivity() instanceof com.miui.gallery.activity.BaseExternalPhotoPageActivity) {
            return EnterTypeUtils.EnterType.FROM_EXTERNAL;
        }
        return enterType != null ? enterType : EnterTypeUtils.EnterType.FROM_GALLERY;
    }

    public PhotoPageMenuManager getMenuManager() {
        return mMenuManager;
    }

    /** The menu that the filters offer for the item, its favourite state, in the bottom bar. */
    private void refreshMenu(BaseDataItem item) {
        ExtraParams extraParams = new ExtraParams();
        mMenuManager.filter(item, getEnterType(), extraParams);
        // The delegates of "more" take the filters' result for the item (add to album: whether it offers the private album).
        mMoreDelegates.forEach((type, delegate) -> {
            if (delegate instanceof IMenuItemDelegate) {
                ((IMenuItemDelegate) delegate).applyFilterResult(mMenuManager.getResult(type));
            }
        });
        preLoadMenu(item, extraParams);
        FilterResult favorite = mMenuManager.getResult(MenuItemType.FAVORITE);
        if (favorite != null && favorite.getSupport()) {
            favorite.setFavorite(item.getKey() > 0 && MediaManager.getInstance().isFavorite(item.getKey()));
        }
        mBottomBar.removeAllViews();
        for (MenuItemType type : mMenuManager.getShownItems(true)) {
            TextView button = new TextView(requireContext());
            button.setText(getMenuTitle(type));
            button.setTextColor(0xFFFFFFFF);
            button.setPadding(8, 36, 8, 36);
            button.setGravity(android.view.Gravity.CENTER);
            button.setTag(type);
            int id = getMenuViewId(type);
            if (id != 0) {
                button.setId(id);
            }
            FilterResult result = mMenuManager.getResult(type);
            button.setEnabled(result == null || result.isEnable());
            button.setOnClickListener(v -> onMenuItemClick(type, v));
            mBottomBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * The menu's pre-load for the item: the delegates of the page's items (made once), filtered for the item shown
     * and put in the menu's order ({@link #getMenuDelegates()}, by item id).
     */
    private void preLoadMenu(BaseDataItem item, ExtraParams extraParams) {
        DataProvider.FieldData fieldData = mDataProvider.getFieldData();
        fieldData.mId = item.getKey();
        fieldData.mimeType = item.getMimeType();
        fieldData.isFromTrash = item instanceof CloudItem && ((CloudItem) item).isInTrash();
        fieldData.mFromMicroType = item instanceof CloudItem ? 3 : 0;
        fieldData.mAlbumId = item instanceof CloudItem ? ((CloudItem) item).getLocalGroupId() : 0;
        fieldData.isFavorite = item.getKey() > 0 && MediaManager.getInstance().isFavorite(item.getKey());
        fieldData.mEnterType = getEnterType();
        fieldData.mArguments = getArguments() != null ? getArguments() : new Bundle();
        fieldData.mOperationMask = extraParams.getOperationMask();
        fieldData.isStartWhenLockedAndSecret = extraParams.isStartWhenLockedAndSecret();
        if (mPreLoadDelegates == null) {
            GalleryMenuBuilder builder = new GalleryMenuBuilder();
            for (MenuItemType type : PRELOAD_ITEMS) {
                builder.add(new PageMenuItem(type));
            }
            new ConfigMenuPreLoadMenuTask(builder, map -> mPreLoadDelegates = map, fieldData).run();
        }
        mMenuDelegates = mMenuPreLoadProcess.setFilterResult(mMenuPreLoadProcess.orderAndResident(false,
                mMenuPreLoadProcess.startFilterData(mPreLoadDelegates, mDataProvider), mDataProvider), mPreLoadDelegates);
    }

    /** The pre-loaded delegates of the menu for the item shown, by menu item id, in the menu's order. */
    public LinkedHashMap<Integer, IMenuItemDelegate> getMenuDelegates() {
        return mMenuDelegates;
    }

    private static int getMenuViewId(MenuItemType type) {
        switch (type) {
            case SEND:
                return R.id.action_send;
            case FAVORITE:
                return R.id.action_favorite;
            case EDIT:
                return R.id.action_edit;
            case DELETE:
                return R.id.action_delete;
            case MORE:
                return R.id.action_more;
            case DETAILS:
                return R.id.action_details;
            case PHOTO_RENAME:
                return R.id.action_rename;
            case SAVE:
                return R.id.action_save;
            case REMOVE_SECRET:
                return R.id.action_remove_secret;
            case PURGE:
                return R.id.purge;
            case RECOVERY:
                return R.id.recovery;
            case ADD_CLOUD:
                return R.id.action_add_cloud;
            default:
                return 0;
        }
    }

    private String getMenuTitle(MenuItemType type) {
        FilterResult result = mMenuManager.getResult(type);
        switch (type) {
            case SEND:
                return getString(R.string.operation_share);
            case FAVORITE:
                return getString(result != null && result.isFavorite() ? R.string.photo_page_unfavorite : R.string.photo_page_favorite);
            case EDIT:
                return result != null && !TextUtils.isEmpty(result.getTitleStr()) ? result.getTitleStr() : getString(R.string.operation_edit);
            case DELETE:
                return getString(R.string.operation_delete);
            case MORE:
                return getString(R.string.more);
            case DETAILS:
                return getString(R.string.operation_detail);
            case PHOTO_RENAME:
                return getString(R.string.operation_rename);
            case SET_WALLPAPER:
                return getString(R.string.operation_set_wallpaper);
            case SAVE:
                return getString(R.string.operation_save);
            case REMOVE_SECRET:
                return getString(R.string.operation_remove_secret);
            case RESTORE_ORIGIN_IMAGE:
                return getString(R.string.photo_page_restore_origin_image);
            case SET_VIDEO_WALLPAPER:
                return getString(R.string.set_as_video_wallpaper_title);
            case WATERMARK:
                return getString(R.string.photo_page_watermark);
            case VIDEO_TO_LIVE:
                return getString(R.string.photo_page_video_to_live);
            case PASTE_EDIT_POINTS:
                return getString(R.string.operation_paste_edit_points);
            case OCR:
                return getString(R.string.ocr_extract);
            case SEGMENT:
                return getString(R.string.home_menu_magic_matting);
            case ADD_CLOUD:
                return getString(R.string.add_to_album);
            case EXPORT_GIF:
                return getString(R.string.photo_page_export_gif);
            case EXPORT_VIDEO:
                return getString(R.string.photo_page_export_video);
            case MULTIPLE:
                return getString(R.string.photo_page_play_speed);
            case SCAN_FORM:
                return getString(R.string.photo_page_scan_form);
            case DOWNLOAD_ORIGINAL:
                return getString(R.string.photo_page_download_original);
            default:
                return type.name();
        }
    }

    /** The items under "more" that the page does itself or has a delegate for, of those that the filters offer. */
    public List<MenuItemType> getMoreItems() {
        List<MenuItemType> items = new ArrayList<>();
        for (MenuItemType type : mMenuManager.getShownItems(false)) {
            if (type == MenuItemType.DETAILS || type == MenuItemType.PHOTO_RENAME || type == MenuItemType.SET_WALLPAPER
                    || type == MenuItemType.REMOVE_SECRET || type == MenuItemType.RESTORE_ORIGIN_IMAGE
                    || type == MenuItemType.SET_VIDEO_WALLPAPER || type == MenuItemType.WATERMARK
                    || type == MenuItemType.VIDEO_TO_LIVE || type == MenuItemType.PASTE_EDIT_POINTS
                    || type == MenuItemType.OCR || type == MenuItemType.SEGMENT || mMoreDelegates.containsKey(type)) {
                items.add(type);
            }
        }
        return items;
    }

    /** Does the menu item's work on the item shown. */
    public void onMenuItemClick(MenuItemType type, View anchor) {
        onMenuItemClick(type, anchor, null);
    }

    /** The same, for an item tapped in the "more" menu (menuItem: that menu's item, which some delegates read). */
    private void onMenuItemClick(MenuItemType type, View anchor, android.view.MenuItem menuItem) {
        BaseDataItem item = getCurrentItem();
        if (item == null || getActivity() == null) {
            return;
        }
        switch (type) {
            case SEND:
                SendUtils.getInstance().openSendPictureFile(requireActivity(), getString(R.string.operation_share), getShareUri(item));
                break;
            case FAVORITE:
                toggleFavorite(item);
                break;
            case EDIT:
                editItem(item);
                break;
            case DELETE:
                mDelete.onClick(item);
                break;
            case SAVE:
                mSave.onClick(item);
                break;
            case MORE:
                showMoreMenu(anchor);
                break;
            case DETAILS:
                showDetails(item);
                break;
            case PHOTO_RENAME:
                showRename(item);
                break;
            case SET_WALLPAPER:
                setAs(item);
                break;
            case REMOVE_SECRET:
                mRemoveSecret.onClick(item);
                break;
            case RESTORE_ORIGIN_IMAGE:
                mRestoreOriginImage.onClick(item);
                break;
            case SET_VIDEO_WALLPAPER:
                mSetVideoWallPaper.onClick(item);
                break;
            case WATERMARK:
                mWaterMark.onClick(item);
                break;
            case VIDEO_TO_LIVE:
                mVideoToLive.onClick(item);
                break;
            case PASTE_EDIT_POINTS:
                mPasteEditPoints.onClick(item);
                break;
            case OCR:
                // The photo's text: read first (the guide shows over the page), then all of it to the text editor.
                PhotoPageItem page = getPageItem();
                if (page instanceof PhotoPageImageItem) {
                    ((PhotoPageImageItem) page).getOCRManager().onOCRMenuClick();
                }
                break;
            case SEGMENT:
                mSegment.onClick(item);
                break;
            default:
                // The other items act through their delegates: those of "more", else the pre-loaded ones (purge, recovery).
                Object delegate = mMoreDelegates.containsKey(type) ? mMoreDelegates.get(type)
                        : mMenuDelegates.get(getMenuViewId(type));
                if (delegate instanceof BaseMenuItemDelegate) {
                    BaseMenuItemDelegate menuItemDelegate = (BaseMenuItemDelegate) delegate;
                    if (!menuItemDelegate.isFunctionInit) {
                        menuItemDelegate.initFunction((GalleryActivity) getActivity(), this, this, mDataProvider);
                    }
                    if (menuItem != null) {
                        menuItemDelegate.onClick(item, menuItem);
                    } else {
                        menuItemDelegate.onClick(item);
                    }
                    break;
                }
                DefaultLogger.d(TAG, "menu item %s has no action on this page", type);
        }
    }

    public void showMoreMenu(View anchor) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor != null ? anchor : mBottomBar);
        mMorePopup = popup;
        List<MenuItemType> items = getMoreItems();
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, getMenuTitle(items.get(i)));
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            onMenuItemClick(items.get(menuItem.getItemId()), null, menuItem);
            return true;
        });
        popup.show();
    }

    /** The uri that other apps read the item by: the gallery's media uri, or another app's own uri. */
    public static Uri getShareUri(BaseDataItem item) {
        if (item instanceof UriItem && ((UriItem) item).getUri() != null) {
            return ((UriItem) item).getUri();
        }
        if (item.getKey() > 0) {
            return ContentUris.withAppendedId(GalleryContract.Media.URI, item.getKey());
        }
        String path = item.getPathDisplayBetter();
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /** Marks the gallery's item as a favourite or takes the mark off (the favourites rows). */
    public void toggleFavorite(BaseDataItem item) {
        if (item.getKey() <= 0) {
            return;
        }
        boolean favorite = MediaManager.getInstance().isFavorite(item.getKey());
        long[] done = favorite ? MediaAndAlbumOperations.removeFromFavoritesById(item.getKey())
                : CloudUtils.addToFavoritesById(requireContext(), item.getKey());
        if (done == null) {
            ToastUtils.makeText(requireContext(), R.string.operation_failed);
        }
        refreshMenu(item);
    }

    /**
     * Hands the item to the media editor (the editor app edits it and saves the result to the gallery), else to the photo editor;
     * a burst goes to the burst page.
     */
    public boolean editItem(BaseDataItem item) {
        if (item.isBurstItem()) {
            gotoBurstPage(item);
            return true;
        }
        Uri uri = getShareUri(item);
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, item.getMimeType())
                .setPackage(MEDIA_EDITOR_PACKAGE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(requireContext().getPackageManager()) == null
                && item.getMimeType() != null && item.getMimeType().startsWith("image/")) {
            // Where the media editor app takes no edit, the gallery's own photo editor edits the picture.
            intent.setPackage(null).setClass(requireContext(), PhotoEditor.class)
                    .putExtra("IsScreenshot", item.isScreenshot());
        } else if (intent.resolveActivity(requireContext().getPackageManager()) == null && item.isVideo()) {
            // And its own video editor edits the video.
            intent.setPackage(null).setClass(requireContext(), VideoEditorActivity.class);
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no media editor for %s", uri);
            ToastUtils.makeText(requireContext(), R.string.operation_failed);
            return false;
        }
    }

    private static final String MEDIA_EDITOR_PACKAGE = "com.miui.mediaeditor";

    /**
     * The burst page on the shots of the burst item, in the page's order, opened at the shot shown (the first of
     * them); it answers as an edit of the burst ("burst_photo_type") and the page reloads with the media.
     */
    private void gotoBurstPage(BaseDataItem item) {
        List<BaseDataItem> shots = item.getBurstGroup();
        String[] ids = new String[shots.size()];
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(shots.get(i).getKey());
            placeholders.append(i == 0 ? "?" : ",?");
        }
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        startActivity(new com.miui.gallery.util.PhotoPageIntent.Builder(this, com.miui.gallery.activity.BurstPhotoActivity.class)
                .setUri(getPageUri())
                .setSelection("_id IN (" + placeholders + ")")
                .setSelectionArgs(ids)
                .setOrderBy(args.getString(com.miui.gallery.util.PhotoPageIntent.EXTRA_PHOTO_ORDER_BY))
                .setInitPosition(0)
                .setCount(ids.length)
                .setUnfoldBurst(true)
                .build().getIntent()
                .putExtra("is_time_burst", item.isTimeBurstItem())
                .putExtra("extra_image_url", item.getOriginalPath()));
    }

    /** The system's "set as" (wallpaper, contact photo) with the item. */
    private void setAs(BaseDataItem item) {
        Uri uri = getShareUri(item);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.operation_set_wallpaper)));
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no app to set %s as", uri);
        }
    }

    /** The lines of the item's details: date, size, resolution, path, the camera of its EXIF and its place. */
    public List<String> getDetails(BaseDataItem item) {
        List<String> lines = new ArrayList<>();
        Context context = requireContext();
        String path = item.getOriginalPath();
        File file = !TextUtils.isEmpty(path) ? new File(path) : null;
        long time = item.getCreateTime() > 0 ? item.getCreateTime() : file != null ? file.lastModified() : 0;
        if (time > 0) {
            lines.add(getString(R.string.photo_detail_time) + ": " + DateUtils.formatDateTime(context, time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        }
        long size = item.getSize() > 0 ? item.getSize() : file != null ? file.length() : 0;
        if (size > 0) {
            lines.add(getString(R.string.photo_detail_size) + ": " + Formatter.formatFileSize(context, size));
        }
        int width = item.getWidth();
        int height = item.getHeight();
        String make = null;
        String model = null;
        if (file != null && file.isFile() && !item.isVideo()) {
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                if (width <= 0 || height <= 0) {
                    width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                }
                make = exif.getAttribute(ExifInterface.TAG_MAKE);
                model = exif.getAttribute(ExifInterface.TAG_MODEL);
            } catch (java.io.IOException e) {
                DefaultLogger.w(TAG, "no EXIF of %s: %s", path, e.getMessage());
            }
        }
        if (width > 0 && height > 0) {
            lines.add(getString(R.string.photo_detail_resolution) + ": " + width + " x " + height);
        }
        if (!TextUtils.isEmpty(path)) {
            lines.add(getString(R.string.tip_file_path) + ": " + path);
        }
        String camera = TextUtils.isEmpty(model) ? item.getExifModel() : (TextUtils.isEmpty(make) ? model : make + " " + model);
        if (!TextUtils.isEmpty(camera)) {
            lines.add(getString(R.string.photo_detail_camera) + ": " + camera);
        }
        if (!TextUtils.isEmpty(item.getLocation())) {
            // The place's fields (country/province/city/district/street/number), the empty ones left out.
            lines.add(getString(R.string.tip_capture_location) + ": "
                    + item.getLocation().replaceAll("/+", "/").replaceAll("^/|/$", "").replace("/", ", "));
        }
        return lines;
    }

    private void showDetails(BaseDataItem item) {
        new miuix.appcompat.app.AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.operation_detail))
                .setMessage(TextUtils.join("\n", getDetails(item)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showRename(BaseDataItem item) {
        String path = item.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        EditText editText = new EditText(requireContext());
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        editText.setText(dot > 0 ? name.substring(0, dot) : name);
        new miuix.appcompat.app.AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.operation_rename))
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (!rename(item, editText.getText().toString().trim())) {
                        ToastUtils.makeText(requireContext(), R.string.rename_fail_msg);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Renames the item's file in its folder (keeping its extension) and, for a gallery item, its row (file and
     * title), so the page and the lists show the new name. False when the name is empty, taken or can't be used.
     */
    public boolean rename(BaseDataItem item, String newTitle) {
        String path = item.getOriginalPath();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newTitle) || newTitle.contains(File.separator)) {
            return false;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(file.getParentFile(), newTitle + (dot > 0 ? name.substring(dot) : ""));
        if (target.exists() || !file.renameTo(target)) {
            return false;
        }
        item.setFilePath(target.getPath()).setTitle(target.getName());
        if (item instanceof CloudItem && item.getKey() > 0) {
            ContentValues values = new ContentValues();
            values.put("localFile", target.getPath());
            values.put("fileName", target.getName());
            requireContext().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?",
                    new String[]{String.valueOf(item.getKey())});
        }
        onItemChanged(getCurrentPosition());
        return true;
    }

    public PhotoPageAdapter getAdapter() {
        return mAdapter;
    }

    public BaseDataSet getDataSet() {
        return mAdapter != null ? mAdapter.getDataSet() : null;
    }

    /** The position of the item shown. */
    public int getCurrentPosition() {
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    /** The item shown, null before the items are loaded or when there are none. */
    public BaseDataItem getCurrentItem() {
        return mAdapter != null && mPager != null ? mAdapter.getDataItem(mPager.getCurrentItem()) : null;
    }

    /** The page of the item shown, null before the pager holds it. */
    public PhotoPageItem getPageItem() {
        return mPagerHelper != null ? mPagerHelper.getCurrentItem() : null;
    }

    public PhotoPagerHelper getPagerHelper() {
        return mPagerHelper;
    }

    /** The zoomable view that shows the current photo. */
    public PhotoView getPhotoView() {
        PhotoPageItem page = getPageItem();
        return page != null ? page.getPhotoView() : null;
    }

    public boolean isContentViewVisible() {
        View view = getView();
        return isAdded() && view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The file of the photo shown (its original, else its thumbnail); null if none. */
    public String getCurrentPhotoPath() {
        BaseDataItem item = getCurrentItem();
        if (item == null) {
            return null;
        }
        String path = item.getOriginalPath();
        return !TextUtils.isEmpty(path) ? path : item.getPathDisplayBetter();
    }

    /**
     * Deletes the photo shown, as the page's delete does: the user confirms, the item goes to the trash through the
     * cloud manager, and the page reloads its list. Only the gallery's own items can be deleted here.
     */
    public boolean deleteByAIAction() {
        BaseDataItem item = getCurrentItem();
        if (item == null || item instanceof UriItem || item.getKey() <= 0 || getActivity() == null) {
            return false;
        }
        BaseDataSet dataSet = getDataSet();
        long albumId = dataSet instanceof BaseCloudDataSet ? ((BaseCloudDataSet) dataSet).getAlbumId() : -1;
        String albumName = dataSet instanceof BaseCloudDataSet ? ((BaseCloudDataSet) dataSet).getAlbumName() : null;
        MediaAndAlbumOperations.delete(requireActivity(), "PhotoPageFragmentDelete", false,
                (count, ids) -> {
                    DefaultLogger.d(TAG, "deleted %d", count);
                    if (count > 0) {
                        reload();
                    }
                }, null, albumId, albumName,
                DELETE_REASON_PHOTO_PAGE, 1, item.getKey());
        return true;
    }

    /** The reason that the delete records for a delete the user asks for on the photo page (one that goes to the trash). */
    static final int DELETE_REASON_PHOTO_PAGE = 22;

    /** The page's edit item: the photo shown goes to the media editor (0); -3 when the page can't hand it on. */
    public int editByAIAction(boolean ifEdit) {
        BaseDataItem item = getCurrentItem();
        if (item == null || !mMenuManager.isShown(MenuItemType.EDIT)) {
            return -3;
        }
        return editItem(item) ? 0 : -3;
    }

    /**
     * The privacy watermark is the media editor's watermark function: the page's watermark item ({@link WaterMark})
     * hands the photo shown to it (0); -3 when the menu offers no watermark for it or the page can't hand it on.
     */
    public int privacyWatermarkByAIAction() {
        BaseDataItem item = getCurrentItem();
        if (item == null || !mMenuManager.isShown(MenuItemType.WATERMARK) || getPhotoView() == null) {
            return -3;
        }
        mWaterMark.onClick(item);
        return 0;
    }

    /** A photo of the gallery or another app's item is shown: it can be shared. */
    public boolean isSupportShare() {
        return getCurrentItem() != null;
    }

    /** What a tap to share sends: the photo shown. */
    public TapShareData getTapShareData() {
        return null;
    }

    /** A shared download changes the rows: reload them. */
    public void refreshDataAfterTapShareDownload() {
        reload();
    }

    /** Loads the page's items again (after a delete), keeping the position. */
    private void reload() {
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /** The page's items (to the tests and the bars): how many. */
    public int getCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    ArrayList<BaseDataItem> getItems() {
        ArrayList<BaseDataItem> items = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            items.add(mAdapter.getDataItem(i));
        }
        return items;
    }

    @Override
    public PhotoPageMenuManager.OnItemChangedListener getOCRChangedListener() {
        return null;
    }

    @Override
    public PhotoPageMenuManager.OnItemChangedListener getSegmentChangedListener() {
        return null;
    }

    /** The page keeps the navigation bar: it hides only its own bars (a tap on the photo). */
    @Override
    public boolean isNeedHideNarBarForFullScreenGesture() {
        return false;
    }

    @Override
    public void hideNarBarForFullScreenGesture() {
    }

    @Override
    public void onMenuActionStart(int action, String extra) {
        DefaultLogger.d(TAG, "menu action %d (%s)", action, extra);
    }

    /** A menu item of the page for its delegate: its id, title, and the original of the item shown. */
    private class PageMenuItem implements IMenuItem {
        private final MenuItemType mType;

        PageMenuItem(MenuItemType type) {
            mType = type;
        }

        @Override
        public int getItemId() {
            return getMenuViewId(mType);
        }

        @Override
        public CharSequence getTitle() {
            return getMenuTitle(mType);
        }

        @Override
        public boolean isNeedDownloadOriginal() {
            BaseDataItem item = getCurrentItem();
            return item instanceof CloudItem && ((CloudItem) item).needDownloadOrigin();
        }

        @Override
        public boolean isFavorite() {
            BaseDataItem item = getCurrentItem();
            return item != null && item.getKey() > 0 && MediaManager.getInstance().isFavorite(item.getKey());
        }

        /** The item's original is on the device: the listener goes on with it; a cloud-only original is not fetched here. */
        @Override
        public void downloadOrigin(BaseDataItem item, OnDownloadListener listener) {
            if (item instanceof CloudItem && ((CloudItem) item).needDownloadOrigin()) {
                DefaultLogger.w(TAG, "original of %d is not on the device", item.getKey());
                ToastUtils.makeText(requireContext(), R.string.operation_failed);
                return;
            }
            listener.onDownloaded(item.getKey(), item);
        }
    }
}
