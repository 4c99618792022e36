/*
 * Runs the gallery home page, which shows either a camera album grid or a grouped timeline inside
 * the GL root pane and can switch between the two, saving the choice as the default for the next
 * start. onCreate builds the media sets and data adapters first, then creates only the current
 * view, lays it out below the title area and passes lifecycle, animation, gesture and selection
 * changes on to it. Taps reach nested gesture listeners, which open a photo page after saving slot
 * positions, toggle selection, or move the highlight while details are shown. A bit mask of
 * loading tasks drives the spinner, and the pinch-back methods let the photo page find, hide and
 * scroll to the slot it returns to.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.cloud.CloudPhotoPage;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.MergeItemData;
import com.miui.gallery.data.Path;
import com.miui.gallery.data.TimeLineGroupInfo;
import com.miui.gallery.data.TimeLineMediaSet;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.AlbumView;
import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.GridDrawer;
import com.miui.gallery.ui.HighlightDrawer;
import com.miui.gallery.ui.LargeHeaderLayoutStrategy;
import com.miui.gallery.ui.PhotoView;
import com.miui.gallery.ui.PositionProvider;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.SelectionManager;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.timeline.TimelineView;
import com.miui.gallery.ui.timeline.TimelineViewBase;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives head-tracking updates, media set sync results and pinch-back requests from the photo
 * page, on top of the page lifecycle that ViewController provides.
 */
public class HomeViewController extends ViewController implements
        EyePosition.EyePositionListener, MediaSet.SyncListener, PhotoView.PinchBackTarget {
    // loading bits for the spinner
    private static final int BIT_LOADING_RELOAD = 1;
    /**
     * The two bits are distinct powers of two, so mLoadingBits can hold a reload and a sync at
     * once; the spinner hides only when both have been cleared.
     */
    private static final int BIT_LOADING_SYNC = 2;
    // request codes for pages started from the home page
    private static final int REQUEST_CODE_GOTO_CAMERA_PHOTOPAGE = 2;
    /**
     * Matched in onStateResult to decide how to restore the view when the photo page returns.
     */
    private static final int REQUEST_CODE_GOTO_TIMELINE_PHOTOPAGE = 3;

    /**
     * Created lazily; each of the two views is built only when it first becomes current, so either
     * one may still be null.
     */
    private AlbumViewBase mCameraView;
    private TimelineView mTimelineView;
    private GLView mRootPane;
    private DetailsHelper mDetailsHelper;
    private boolean mShowDetails;
    protected SelectionManager mSelectionManager;
    private ActionMode mActionMode;
    private ActionModeHandler mActionModeHandler;
    private boolean mGetContent;
    private boolean mGetMultiple;
    private GridDrawer mGridDrawer;
    private HighlightDrawer mHighlightDrawer;
    private MediaSet mCameraMediaSet;
    /**
     * Exists only while the timeline feature is open, so timeline paths check
     * ApplicationHelper.isTimeLineFeatureOpen() or a null view before touching it or its adapter.
     */
    private MediaSet mTimeLineMediaSet;
    private AlbumDataAdapter mCameraDataAdapter;
    private TimeLineDataAdapter mTimeLineDataAdapter;
    private EyePosition mEyePosition;
    private MyDetailsSource mDetailsSource;
    private HomeCameraViewGestureLisenter mCameraViewGestureLisenter;
    private TimelineViewGestureLisenter mTimelineViewGestureLisener;
    /**
     * Picks which view gets layout, animations, transitions and pinch-back lookups; setting it
     * does not swap the views, which change2View does.
     */
    public boolean mIsCameraViewNow;
    /**
     * True between onResume and onPause; loading and sync callbacks that arrive while it is false
     * stop early and leave the spinner bits alone.
     */
    private boolean mIsActive = false;
    /**
     * Shared object handed out by getEyePoint and changed in place by onEyePositionChanged under
     * the root pane's rendering lock.
     */
    private PositionRepository.Position mEyePositionXYZ = new PositionRepository.Position(0, 0, 0);
    /**
     * Pending sync started in onResume; onPause cancels it and sets the field back to null.
     */
    private Future<Integer> mCameraSyncTask = null;
    private int mLoadingBits = 0;
    /**
     * Set only by a successful sync, after which onResume stops requesting syncs.
     */
    private boolean mInitialSynced = false;
    private GalleryActivity mActivity;
    /**
     * Selector passed to savePositions; only this value makes it write slot positions.
     */
    public final int VIEW_ACTION_CAMERA_PHOTOPAGE = 1;
    /**
     * Last area given to the home view in onRootPaneLayout, reused when change2View adds a view
     * between layouts.
     */
    private RectF mRectForHomeView = new RectF();
    /**
     * Turns true after the first size report and is passed to AlbumUtils.updateNoneView.
     */
    private boolean mUpdatedSizeValue = false;

    /**
     * Attached to the camera data adapter only, so the timeline adapter never touches the reload
     * bit.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            // A finish that arrives while paused is dropped, so the reload bit stays set until a
            // later finish arrives while active.
            if (!mIsActive)
                return;
            clearLoadingBit(BIT_LOADING_RELOAD);
            // The local bucket mediator starts only once the camera adapter reports that other
            // reloads are allowed.
            if(mCameraDataAdapter.allowOtherReload()){
                LocalBucketEntryMediator.get().start();
            }
            // The page-level empty view is shown whenever isCameraViewVisible is false.
            boolean isEmpty = !isCameraViewVisible();
            mPageProvider.updatePageViewVisibility(isEmpty);
        }

        @Override
        public void onSizeChanged(int size) {
            // The title is shown only while the camera grid counts as visible, and the blurred
            // background uses the set's cover item when size is above zero; for example, size 0
            // passes null and clears the cover.
            boolean isVisible = isCameraViewVisible();
            if (mPageProvider.getTitleView() != null) {
                mPageProvider.getTitleView().setVisibility(
                        isVisible ? View.VISIBLE : View.GONE);
            }
            mUpdatedSizeValue = true;
            mPageProvider.updatePageViewVisibility(!isVisible);
            ApplicationHelper.getBitmapProvider().setBlurBackground(mPageProvider.providerGetActivity(), size > 0 ? mCameraMediaSet.getCoverMediaItem() : null, null);
        }
    }

    /**
     * Only caches the activity and root pane here; views and data are built later in onCreate.
     */
    public HomeViewController(PageProvider pageProvider) {
        super(pageProvider);
        mActivity = mPageProvider.providerGetActivity();
        mRootPane = mPageProvider.providerGetRootPane();
    }

    @Override
    public void onRootPaneLayout(boolean changed, float left, float top,
            float right, float bottom) {
        // The view's top is pushed down by the title height, plus the secondary tab height when
        // there is one. For example, a 120 px title and a 40 px tab place the view at top + 160,
        // and the repository gets the same offset so saved positions line up.
        mEyePosition.resetPosition();
        // While details are shown, the helper gets the area below the action bar; otherwise the
        // grid drawer goes back on whichever view exists, the camera view first.
        if (mShowDetails) {
            mDetailsHelper.layout(left,
                    GalleryActionBar.getHeight(mActivity.getAndroidActivity()),
                    right, bottom);
        } else if (mCameraView != null) {
            mCameraView.setSelectionDrawer(mGridDrawer);
        } else if (mTimelineView != null) {
            mTimelineView.setSelectionDrawer(mGridDrawer);
        }
        int padding = 0;
        if (hasPortraitView() || isInPickerMode()) {
            Config.HomePageConfig config = Config.HomePageConfig.get(mActivity.getAndroidContext());
            padding = config.getTitleViewHeight(mActivity.getAndroidContext());
            if (hasSecondaryTitle()) {
                padding = padding + Config.GlobalConfig.get().getSecondaryTabHeightPixels();
            }
        }
        // Only the current view is laid out; updateSlotIndex then re-aligns its slots to the new
        // size.
        if (mIsCameraViewNow) {
            mCameraView.layout(left, top + padding, right, bottom);
            mCameraView.updateSlotIndex();
        } else {
            mTimelineView.layout(left, top + padding, right, bottom);
            mTimelineView.updateSlotIndex();
        }
        mRectForHomeView.set(left, top + padding, right, bottom);
        PositionRepository.getInstance(mActivity).setOffset(0, padding);
    }

    /**
     * The same pad-specific value is used as the view's top padding in initializeCameraView and as
     * the offset in getPinchTargetRect, so the two stay consistent.
     */
    private int getAdditionalPaddingForCameraViewTitleInPad() {
        return ApplicationHelper.getConfigStrategy().getAdditionalPaddingForCameraViewTitle();
    }

    private int getAdditionalPaddingForTimelineViewTitleInPad() {
        return ApplicationHelper.getConfigStrategy().getAdditionalPaddingForTimelineViewTitle();
    }

    /**
     * Depends on picker mode, so picker pages and the normal home page can differ in whether the
     * secondary tab height is added.
     */
    public  boolean hasSecondaryTitle() {
        return ApplicationHelper.getUtilsProvider().hasSecondaryTitle(isInPickerMode());
    }

    public boolean useEyeControl() {
        return true;
    }

    public PositionRepository.Position getEyePoint() {
        return mEyePositionXYZ;
    }

    /**
     * The lock stops a frame from being drawn with x, y and z only partly updated; invalidate then
     * redraws with the new eye point.
     */
    public void onEyePositionChanged(float x, float y, float z) {
        mRootPane.lockRendering();
        mEyePositionXYZ.x = x;
        mEyePositionXYZ.y = y;
        mEyePositionXYZ.z = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    public void setIsCameraViewNowFlag(boolean isCameraViewNow) {
        mIsCameraViewNow = isCameraViewNow;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the details panel; in selection mode it returns true without calling
        // super; otherwise the base class decides.
        if (mShowDetails) {
            hideDetails();
            return false;
        } else if (mSelectionManager.inSelectionMode()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Can return null if the current view has not been created yet.
     */
    public SlotView getCurrentView() {
        return mIsCameraViewNow ? getCameraView() : getTimelineView();
    }

    /**
     * Clears all stored positions first; for the camera action the current view then writes its
     * slot positions, which startTransition reads back when the photo page returns.
     */
    private void savePositions(int slotIndex, float[] position,int HomePageView) {
        PositionRepository repository = PositionRepository.getInstance(mActivity);
        repository.clear();
        SlotView view = getCurrentView();
        switch (HomePageView) {
        case VIEW_ACTION_CAMERA_PHOTOPAGE:
            view.savePositions(PositionRepository.getInstance(mActivity));
            break;
        }
    }

    /**
     * Order matters: the flags come from the bundle, initializeData must build the adapters before
     * initializeViews uses them, and startTransition needs the current view. With the timeline
     * feature open, a picker always starts on the timeline and the normal page follows the saved
     * preference; with it closed, the camera view is forced.
     */
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        mGetContent = data.getBoolean("get-content", false);
        mGetMultiple = data.getBoolean("get-multiple-pictures",
                false);
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            if (isInPickerMode()) {
                mIsCameraViewNow = false;
            } else {
                mIsCameraViewNow = PreferenceHelper
                        .sGetIsDefaultViewCameraView();
            }
        } else {
            mIsCameraViewNow = true;
        }
        initializeData();
        initializeViews();

        Context context = mActivity.getAndroidContext();
        mEyePosition = new EyePosition(context, this);
        mDetailsSource = new MyDetailsSource();
        startTransition();
        if (mIsCameraViewNow) {
            mCameraView.onNotAllowFlyinAnimation();
        }
    }

    /**
     * For example, with both bits set (3), clearing 1 leaves 2 and the spinner stays; clearing 2
     * then leaves 0 and hides it.
     */
    private void clearLoadingBit(int loadTaskBits) {
        mLoadingBits &= ~loadTaskBits;
        if (mLoadingBits == 0) {
            setSpinnerVisibility(false);
        }
    }

    /**
     * The spinner is shown only on the change from 0, so setting a bit that is already set posts
     * nothing.
     */
    private void setLoadingBit(int loadTaskBits) {
        if (mLoadingBits == 0) {
            setSpinnerVisibility(true);
        }
        mLoadingBits |= loadTaskBits;
    }

    /**
     * Always posted to the UI thread, so the bit helpers can be called from any thread.
     */
    private void setSpinnerVisibility(final boolean visible) {
        mActivity.getAndroidActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalleryUtils.setSpinnerVisibility(
                        mActivity.getAndroidActivity(), visible);
            }
        });
    }

    /**
     * mIsActive is cleared first so callbacks arriving during teardown are ignored. The sync bit
     * is cleared, but the reload bit is not, because onResume sets it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;

        mActionModeHandler.pause();
        mCameraDataAdapter.pause();
        if (mCameraView != null) {
            mCameraView.startAnimation(null);
            mCameraView.pause();
        }
        mEyePosition.pause();
        DetailsHelper.pause();
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            mTimeLineDataAdapter.pause();
        }
        if (mTimelineView != null) {
            mTimelineView.pause();
        }
        // If the sync had not succeeded, mInitialSynced stays false and the next onResume requests
        // it again.
        if (mCameraSyncTask != null) {
            mCameraSyncTask.cancel();
            mCameraSyncTask = null;
        }
        clearLoadingBit(BIT_LOADING_SYNC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimelineView != null) {
            mTimelineView.destroy();
        }
    }

    /**
     * Turns off the fly-in animation again whenever the page comes back while the camera view is
     * current.
     */
    @Override
    public void onPageResume() {
        if (mIsCameraViewNow) {
            mCameraView.onNotAllowFlyinAnimation();
        }
    }

    /**
     * The adapters and views are not resumed here but in onPauseToTransparent. The fly-in
     * animation restarts here only when the provider disallows item animation while transparent;
     * otherwise onPauseToTransparent restarts it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        setLoadingBit(BIT_LOADING_RELOAD);

        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mCameraSyncTask = mCameraMediaSet.requestSync(this);
        }
        setTitleBar();
        if (mCameraView != null && mIsCameraViewNow && !mPageProvider.allowItemAnimationWhenTransparent()) {
            mCameraView.resumeFlyingAnimation();
        }
    }

    /**
     * Pauses the camera view's drawing while another page sits on top transparently.
     */
    @Override
    protected void onResumeToTransparent() {
        super.onResumeToTransparent();
        if (mCameraView != null) {
            mCameraView.pause();
        }
    }

    /**
     * Resumes the data adapters, views, eye tracking and action mode handler, and refreshes the
     * empty view and title count from the camera adapter's size.
     */
    @Override
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        mCameraDataAdapter.resume();
        if (mCameraView != null) {
            AlbumUtils.updateNoneView(mPageProvider, mUpdatedSizeValue, mCameraView.shouldHideAlbum(), mCameraDataAdapter.size());
            if (mPageProvider.allowItemAnimationWhenTransparent()) {
                mCameraView.resumeFlyingAnimation();
            }
            mCameraView.resume(mActivity, mGridDrawer);
            mCameraView.setHorizontalTitleVisibility(View.GONE);
            mCameraView.updateTitleView(mCameraDataAdapter.size());
        }
        if (mTimelineView != null) {
            mTimelineView.resume();
        }
        mEyePosition.resume();
        mActionModeHandler.resume();
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            mTimeLineDataAdapter.resume();
        }
    }

    /**
     * Empty data always hides the view; with the timeline feature open any data shows it;
     * otherwise the album's hide setting decides.
     */
    public boolean isCameraViewVisible() {
        boolean isVisible = true;
        if (mCameraDataAdapter.size() == 0) {
            isVisible = false;
        } else if (ApplicationHelper.isTimeLineFeatureOpen()) {
            isVisible = true;
        } else {
            isVisible = !AlbumUtils.shouldHideAlbum(mCameraMediaSet.getAlbumKey());
        }
        return isVisible;
    }

    /**
     * The timeline set and adapter are built only when the feature is open; the camera adapter
     * always gets the loading listener that drives the reload bit.
     */
    private void initializeData() {
        mCameraMediaSet = MediaSetUtils.createHomeMediaSet();
        mCameraDataAdapter = new AlbumDataAdapter(mActivity, mCameraMediaSet);
        mCameraDataAdapter.setLoadingListener(new MyLoadingListener());
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            mTimeLineMediaSet = MediaSetUtils.createTimeLineMediaSet();
            mTimeLineDataAdapter = new TimeLineDataAdapter(mActivity,
                    mTimeLineMediaSet);
        }
    }

    public void saveOldSlotIndex() {
    }

    public void reset(){
    }

    /**
     * The outgoing view is only removed from the pane and kept for reuse. updateScrollLimit works
     * on getCurrentView, so mIsCameraViewNow should already name the target view when this runs.
     */
    public void change2View(boolean toTimeLine) {
        if (toTimeLine) {
            if (mCameraView != null) {
                mRootPane.removeComponent(mCameraView);
            }
            if (mTimelineView == null) {
                initializeTimelineView();
            }
            mTimelineView.layout(mRectForHomeView.left, mRectForHomeView.top,
                    mRectForHomeView.right, mRectForHomeView.bottom);
            mRootPane.addComponent(mTimelineView);
            updateScrollLimit();
            mTimelineView.invalidate();
            // Stores the choice that onCreate reads as the default view next time.
            PreferenceHelper.sSetHomePageDefaultViewPreference(false);
        } else {
            if (mTimelineView != null) {
                mRootPane.removeComponent(mTimelineView);
            }
            if (mCameraView == null) {
                initializeCameraView();
            }
            mCameraView.layout(mRectForHomeView.left, mRectForHomeView.top,
                    mRectForHomeView.right, mRectForHomeView.bottom);
            mRootPane.addComponent(mCameraView);
            updateScrollLimit();
            mCameraView.invalidate();
            PreferenceHelper.sSetHomePageDefaultViewPreference(true);
        }
    }

    /**
     * Forwarded only to views that already exist; views created later pick up mGestureHandler in
     * their initializers.
     */
    @Override
    public void setGestureHandler(SlotView.GestureHandler gestureHandler) {
        super.setGestureHandler(gestureHandler);
        if (mCameraView != null) {
            mCameraView.setGestureHandler(gestureHandler);
        }
        if (mTimelineView != null) {
            mTimelineView.setGestureHandler(mGestureHandler);
        }
    }

    /**
     * Picker mode is exactly the get-content flag from the start bundle.
     */
    @Override
    public boolean isInPickerMode() {
        return mGetContent;
    }

    @Override
    public void setViewVisibility(int visibility) {
        super.setViewVisibility(visibility);
        if (mCameraView != null) {
            mCameraView.setVisibility(visibility);
        }
        if (mTimelineView != null) {
            mTimelineView.setVisibility(visibility);
        }
    }

    /**
     * Only the current view animates; the other may be null.
     */
    @Override
    public void startAnimation(CanvasAnimation animation) {
        super.startAnimation(animation);
        if (mIsCameraViewNow) {
            mCameraView.startAnimation(animation);
        } else {
            mTimelineView.startAnimation(animation);
        }
    }

    /**
     * Selection is tracked against the camera media set, and the grid drawer shares the same
     * selection manager so highlights match. Only the current view is built and added, and action
     * mode menu clicks are routed to onItemSelected.
     */
    private void initializeViews() {
        mSelectionManager = new SelectionManager(mActivity,
                Config.HomePageConfig.get(mActivity.getAndroidActivity()).selectIndicatorMargin, Config.GlobalConfig.get()
                        .getSelectIndicatorPaddingRightBottom(), false);

        mSelectionManager.setSelectionListener(this);
        mSelectionManager.setSource(mCameraMediaSet);
        mGridDrawer = new GridDrawer(mActivity.getAndroidContext(),
                mSelectionManager);
        if (mIsCameraViewNow) {
            initializeCameraView();
        } else {
            initializeTimelineView();
        }
        updateScrollLimit();
        mRootPane.addComponent(getCurrentView());
        mActionModeHandler = new ActionModeHandler(mActivity,
                mSelectionManager, isInPickerMode());
        mActionModeHandler
                .setActionModeListener(new ActionModeHandler.ActionModeListener() {
                    public boolean onActionItemClicked(MenuItem item) {
                        return HomeViewController.this
                                .onItemSelected(item);
                    };

                    @Override
                    public String getTagName() {
                        return "首页";
                    }

                    @Override
                    public ActionModeHandler.SupportedOperation getSupportedOperation() {
                        return AlbumViewControllerBase.getAlbumViewSupportedOperation();
                    }

                });
    }

    /**
     * The model is set last, after padding, layout strategy and listener, so the first data load
     * reaches a fully configured view.
     */
    private void initializeCameraView() {
        mCameraView = new AlbumView(mActivity,
                Config.AlbumPageConfig.get(mActivity.getAndroidActivity()).slotViewSpec,
                mCameraMediaSet.getAlbumKey(), false);
        mCameraView.setPaddings(0, getAdditionalPaddingForCameraViewTitleInPad(), 0, 0);
        mCameraView.setLayoutStrategy(new LargeHeaderLayoutStrategy());
        mCameraView.setFastScrollerType(2);

        // make sure the initialize order of mCameraView and mCameraViewGestureLisenter
        mCameraView.setGestureHandler(mGestureHandler);
        // Created only after the view holds its gesture handler, as the note above requires.
        mCameraViewGestureLisenter = new HomeCameraViewGestureLisenter(mCameraView);
        mCameraView.setListener(mCameraViewGestureLisenter);

        mCameraView.setModel(mCameraDataAdapter);
    }

    private void initializeTimelineView() {
        // The selection provider lets the timeline ask about picker mode and whether a whole group
        // is selected, for example to draw group title check marks.
        mTimelineView = new TimelineView(mActivity, mTimeLineDataAdapter, true, new TimelineViewBase.SelectionProvider() {
                @Override
                public boolean isInPickerMode() {
                    return mGetContent;
                }

                @Override
                public boolean isPickerSelectMultiple() {
                    return mGetMultiple;
                }

                @Override
                public boolean isAllSelected(final int groupIndex) {
                    // Each group caches its all-selected flag with the selection data version, so
                    // a repeat query after no selection change skips the item walk.
                    class Checker implements TimeLineDataAdapterBase.HandleOneItem {
                        public boolean isAllSelected;
                        private SelectionManager.SelectionData data = mSelectionManager.getSelectionData();

                        @Override
                        public void handleOneItem(TimeLineGroupInfo groupInfo) {
                            if (groupInfo.getSelectStateVersion() == data.mVersion) {
                                isAllSelected = groupInfo.isAllSelected();
                                return;
                            }
                            int groupStart = groupInfo.getStart();
                            int groupSize = groupInfo.getSize();
                            isAllSelected = true;
                            // When every clicked entry has extra data, groups are checked by merge
                            // item keys; otherwise by item paths. If the clicked set holds the
                            // unselected items, membership is inverted. For example, a 3-item
                            // group with one item in such a set gives false.
                            if (data.mClickedSet.size() == data.mExtraData.size()) {
                                // location
                                List<MergeItemData> mergeItems = mTimeLineDataAdapter.getMergeItems(groupStart, groupSize);
                                Set<String> selectedMergeItemKeySet = new HashSet<String>();
                                for (Object object : data.mExtraData.values()) {
                                    if (object instanceof MergeItemData) {
                                        MergeItemData mergeItemData = (MergeItemData)object;
                                        selectedMergeItemKeySet.add(mergeItemData.getKey());
                                    }
                                }
                                for (MergeItemData mergeItem : mergeItems) {
                                    boolean isContained = selectedMergeItemKeySet.contains(mergeItem.getKey());
                                    if (data.mIsClickSetConainsUnselected) {
                                        isContained = !isContained;
                                    }
                                    // Stays true for a group with no items, since the loop never
                                    // runs.
                                    isAllSelected = isAllSelected && isContained;
                                }
                            } else {
                                List<MediaItem> mediaItems = ((TimeLineMediaSet) mTimeLineMediaSet).getMediaItem(groupStart, groupSize);
                                for (MediaItem item : mediaItems) {
                                    Path path = item.getPath();
                                    boolean isContained = data.mClickedSet.contains(path);
                                    if (data.mIsClickSetConainsUnselected) {
                                        isContained = !isContained;
                                    }
                                    isAllSelected = isAllSelected && isContained;
                                }
                            }
                            // Stored with the current version so the next query can take the
                            // cached branch.
                            groupInfo.setIsAllSelected(isAllSelected);
                            groupInfo.setSelectStateVersion(data.mVersion);
                        }

                    }

                    Checker checker = new Checker();
                    mTimeLineDataAdapter.traverseGroupInfo(checker, groupIndex);
                    return checker.isAllSelected;
                }

            });
        mTimelineView.setPaddings(0, getAdditionalPaddingForTimelineViewTitleInPad(), 0, 0);
        // Set up after the view exists, since the listener keeps the view to invalidate it.
        mTimelineViewGestureLisener = new TimelineViewGestureLisenter(mTimelineView);
        mTimelineView.setListener(mTimelineViewGestureLisener);
        mTimelineView.setFastScrollerType(2);

        mTimelineView.setGestureHandler(mGestureHandler);
    }

    /**
     * On return from the camera photo page, the index hint restores the scroll position before the
     * transition; without result data the transition is skipped. A return from the timeline always
     * transitions.
     */
    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GOTO_CAMERA_PHOTOPAGE :
                if (data != null) {
                    int centerIndex = data.getIntExtra(
                            "index-hint", 0);
                    getCurrentView().saveOldSlotIndex(centerIndex);
                    startTransition();
                }
                break;
            case REQUEST_CODE_GOTO_TIMELINE_PHOTOPAGE:
                startTransition();
                break;
        }
        if(mIsCameraViewNow){
            mCameraView.onNotAllowFlyinAnimation();
        }
    }

    /**
     * Each provider returns the saved position for an item's identity or, if none was saved, a
     * shared temp object set from the target's x, y and theta with z 128. Because the temp object
     * is reused, the caller must use it before the next call.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository
                .getInstance(mActivity);
        if (!mIsCameraViewNow) {
            mTimelineView.startTransition(new PositionProvider() {
                private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

                @Override
                public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                    PositionRepository.Position position = repository.get(identity);
                    if (position == null) {
                        position = mTempPosition;
                        position.set(target.x, target.y, 128, target.theta,
                                1.0f);
                    }
                    return position;
                }
            });
        } else {
            mCameraView.startTransition(new PositionProvider() {
                private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

                @Override
                public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                    PositionRepository.Position position = repository.get(identity);
                    if (position == null) {
                        position = mTempPosition;
                        position.set(target.x, target.y, 128, target.theta,
                                1.0f);
                    }
                    return position;
                }
            });
        }
    }

    /**
     * The scroll limit's bottom grows by the tab indicator height while the action mode bar is up;
     * the title shows the selected count.
     */
    private void onEnterSelectionMode() {
        float f = mPageProvider.providerGetActivity().getResources()
                .getDimension(R.dimen.home_tab_custom_indicator_height);
        updateScrollLimit((int) f);
        mActionMode = mActionModeHandler.startActionMode();
        mActionModeHandler.setTitle(getSelectedCount());
        updateTranslateView(true);
        GalleryUtils.vibrate();
    }

    /**
     * The current listener's flag is reset so the next gestures are not taken as selection, and
     * the bottom limit goes back to 0.
     */
    private void onLeaveSelectionMode() {
        if (mIsCameraViewNow) {
            mCameraViewGestureLisenter.setNotInSelectionMode();
        } else {
            mTimelineViewGestureLisener.setNotInSelectionMode();
        }
        updateScrollLimit(0);
        if (mActionMode != null) {
            mActionMode.finish();
        }
        updateTranslateView(false);
        mRootPane.invalidate();
    }

    /**
     * The timeline view hears every mode change, including values this switch does not handle.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        super.onSelectionModeChange(mode);
        switch (mode) {
            case 1: // enter selection mode
                onEnterSelectionMode();
                break;

            case 2: // leave selection mode
                onLeaveSelectionMode();
                break;

            case 3: // select all
                mActionModeHandler.updateMenuOptions();
                mActionModeHandler.setTitle(getSelectedCount());
                mRootPane.invalidate();
                break;
        }
        if (mTimelineView != null) {
            mTimelineView.onSelectionModeChange(mode);
        }
    }

    /**
     * In picker mode each change is mirrored into the picker activity under the current set's
     * path, so picker counts stay in sync. The assertion requires an open action mode.
     */
    public void onSelectionChange(Path path, boolean selected)
    {
        if (isInPickerMode()) {
            PickerActivity activity = (PickerActivity)mPageProvider.providerGetActivity();
            MediaSet mediaSet;
            if (mIsCameraViewNow) {
                mediaSet = mCameraMediaSet;
            } else {
                mediaSet = mTimeLineMediaSet;
            }
            if (selected) {
                activity.addSelectedPath(mediaSet.getPath(), path);
            } else {
                activity.removePath(mediaSet.getPath(), path);
            }
        }
        Utils.assertTrue(mActionMode != null);
        mActionModeHandler.updateSelectionMenu();
        mActionModeHandler.setTitle(getSelectedCount());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * Picker mode counts what the picker activity holds; otherwise the selection manager's count.
     */
    private int getSelectedCount() {
        return isInPickerMode() ? ((PickerActivity)mPageProvider.providerGetActivity()).getSelectedCount() : mSelectionManager.getSelectedCount();
    }

    public void dealDetails() {
        if (mShowDetails) {
            hideDetails();
        } else {
            showDetails();
        }
    }

    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mCameraView.setSelectionDrawer(mGridDrawer);
        mCameraView.invalidate();
    }

    /**
     * The highlight drawer and details helper are built once on first use; closing the panel runs
     * hideDetails.
     */
    private void showDetails() {
        mShowDetails = true;
        if (mDetailsHelper == null) {
            mHighlightDrawer = new HighlightDrawer(mActivity.getAndroidContext(),
                    mSelectionManager);
            mDetailsHelper = DetailsHelper.create(mActivity, mDetailsSource);
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    hideDetails();
                }
            });
        }
        mCameraView.setSelectionDrawer(mHighlightDrawer);
        mDetailsHelper.show();
    }

    /**
     * Runs on the UI thread. Success is recorded even while paused so later resumes skip the sync;
     * the spinner bit and error toast are handled only while active.
     */
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        mActivity.getAndroidActivity().runOnUiThread(new Runnable() {
            public void run() {
                // 0: sync succeeded
                if (resultCode == 0) {
                    mInitialSynced = true;
                }
                if (!mIsActive)
                    return;
                clearLoadingBit(BIT_LOADING_SYNC);
                // 2: sync failed
                if (resultCode == 2) {
                    Toast.makeText(mActivity.getAndroidContext(),
                            R.string.sync_album_error, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * The top limit comes from the config strategy for the current orientation; the bottom comes
     * from the caller.
     */
    private void updateScrollLimit(int bottom) {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        int top = ApplicationHelper.getConfigStrategy().getHomePageScrollLimitTop(mActivity.getAndroidActivity(), orientation);
        getCurrentView().updateScrollLimit(top, bottom);
    }

    /**
     * Passes -1 as the bottom limit.
     */
    public void updateScrollLimit() {
        updateScrollLimit(-1);
    }

    private void updateTranslateView(boolean isTranslate) {
        mPageProvider.updateTranslateView(isTranslate);
    }

    /**
     * Always reads from the camera adapter, whichever view is current.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        public int size() {
            return mCameraDataAdapter.size();
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * A slot outside the active range falls back to the range start. For example, slot 50 with
         * actives 0..39 sets the index to 0; -1 only when the start is inactive too.
         */
        public int findIndex(int slotIndex) {
            if (mCameraDataAdapter.isActive(slotIndex)) {
                mIndex = slotIndex;
            } else {
                mIndex = mCameraDataAdapter.getActiveStart();
                if (!mCameraDataAdapter.isActive(mIndex)) {
                    return -1;
                }
            }
            return mIndex;
        }

        /**
         * Also moves the highlight to the described item, so the grid shows which item the panel
         * refers to.
         */
        public MediaDetails getDetails() {
            MediaObject item = mCameraDataAdapter.get(mIndex);
            MediaDetails details = null;
            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                details = item.getDetails();
            }
            return details;
        }
    }

    public AlbumViewBase getCameraView() {
        return mCameraView;
    }

    public TimelineView getTimelineView() {
        return mTimelineView;
    }

    public AlbumDataAdapter getCameraDataAdapter() {
        return mCameraDataAdapter;
    }

    private class HomeCameraViewGestureLisenter extends HomeSlotViewGestureLisenter {

        public HomeCameraViewGestureLisenter(SlotView view) {
            super(view);
        }

        /**
         * In the camera grid the index within the group is the adapter index itself.
         */
        @Override
        public MediaItem getTargetMediaObject(SlotView.ItemPoint index) {
            return mCameraDataAdapter.get(index.itemIndexInGroup);
        }


        @Override
        protected void onItemPicked(SlotView.ItemPoint point) {

        }

        /**
         * Works on a copy of the page data, saves slot positions for the return transition, and
         * passes index and paths to the photo page. The timeline listener inherits this and
         * supplies its own flat index through getItemIndex.
         */
        @Override
        public void tapOnTargetMediaObject(MediaObject media, SlotView.ItemPoint point) {
            mActivity.getXiaomiAnalytics().trackEvent("首页_点击大图");
            MediaItem item = (MediaItem) media;
            Utils.assertTrue(item != null);
            Bundle data = new Bundle(mPageProvider.providerGetData());
            float[] position = new float[2];
            int slotIndex = getItemIndex(point);
            savePositions(slotIndex, position,VIEW_ACTION_CAMERA_PHOTOPAGE);
            data.putInt("index-hint", slotIndex);
            data.putString("media-set-path", mCameraMediaSet.getPath().toString());
            data.putString("media-item-path", item.getPath().toString());
            mActivity.getStateManager().startStateForResult(CloudPhotoPage.class, REQUEST_CODE_GOTO_CAMERA_PHOTOPAGE, data);
        }

        protected int getItemIndex(SlotView.ItemPoint point) {
            return point.itemIndexInGroup;
        }

        @Override
        protected Object getSelectModeExtraData(SlotView.ItemPoint point) {
            return null;
        }
    }

    /**
     * Reuses the camera tap and selection flow, overriding item lookup, flat indexing, merge extra
     * data and pick feedback for the grouped layout.
     */
    private class TimelineViewGestureLisenter extends HomeCameraViewGestureLisenter {

        public TimelineViewGestureLisenter(TimelineView view) {
            super(view);
        }

        @Override
        public MediaItem getTargetMediaObject(SlotView.ItemPoint index) {
            return mTimeLineDataAdapter.getItem(index);
        }


        /**
         * Adds the sizes of the groups traverseGroupInfos visits from 0 to point.groupIndex to the
         * index inside the group. For example, visited groups of 5 and 3 items and item 2 give 10.
         */
        @Override
        protected int getItemIndex(SlotView.ItemPoint point) {
            class Counter implements TimeLineDataAdapterBase.HandleOneItem {
                public int count = 0;

                @Override
                public void handleOneItem(TimeLineGroupInfo groupInfo) {
                    this.count += groupInfo.getSize();
                }

            }
            Counter counter = new Counter();
            mTimeLineDataAdapter.traverseGroupInfos(counter, 0, point.groupIndex);
            return point.itemIndexInGroup + counter.count;
        }

        @Override
        protected Object getSelectModeExtraData(SlotView.ItemPoint index) {
            return mTimeLineDataAdapter.getMergeItemData(index);
        }

        @Override
        protected void onItemPicked(SlotView.ItemPoint point) {
            ((TimelineView)mView).onItemPicked(point);
        }

        /**
         * A title tap in picker or selection mode selects or clears the whole group; otherwise it
         * opens a location page built from the title's extra data, skipping null and the "more"
         * marker.
         */
        @Override
        public void onSingleTapUp(SlotView.ItemPoint point) {
            if (!canRespondToGesture()) {
                return;
            }
            // -2: the group title was tapped
            if (point.itemIndexInGroup == -2) {
                if (isInPickerMode() || mInSelectionMode) {
                    int unselectedCount = getUnselectedCount(point.groupIndex);
                    boolean isAllSelected = unselectedCount == 0;
                    // Before selecting a group in the picker, the total is checked against the
                    // send limit. For example, 4 unselected plus 7 already selected checks 11; if
                    // refused, nothing changes.
                    if (isInPickerMode() && !isAllSelected
                            && !AppHelper.checkSendUpperbound((Activity) mActivity, unselectedCount + getSelectedCount(), R.string.select_out_of_max_send_num)) {
                        return;
                    }
                    pickAGroup(!isAllSelected, point.groupIndex);
                    ((TimelineView)mView).onItemPicked(point);
                    return;
                }

                Object extraData = point.getExtraData();

                if (extraData == null || extraData.equals("extra-data-for-more")) {
                    return;
                }
                Bundle data = mPageProvider.providerGetData();
                data.putString("media-set-path", "/merge/location/" + extraData);
                mPageProvider.providerGetActivity().getStateManager().startState(LocationPage.class, data);
                return;
            }
            super.onSingleTapUp(point);
        }

        /**
         * Toggles only items whose state differs from the target, so toggle acts as set or clear
         * and leaves matching items alone.
         */
        private void pickAGroup(final boolean selectOrDeselect, int groupIndex) {
            mTimeLineDataAdapter.traverseGroupInfo(new TimeLineDataAdapterBase.HandleOneItem() {

                @Override
                public void handleOneItem(TimeLineGroupInfo groupInfo) {
                    List<MediaItem> mediaItems = ((TimeLineMediaSet) mTimeLineMediaSet).getMediaItem(groupInfo.getStart(), groupInfo.getSize());
                    for (MediaItem item : mediaItems) {
                        Path path = item.getPath();
                        if ((selectOrDeselect && !mSelectionManager.isItemSelected(path)) || ((!selectOrDeselect && mSelectionManager.isItemSelected(path)))) {
                            mSelectionManager.toggle(path);
                        }
                    }
                }
            }, groupIndex);
        }

        /**
         * Counts a group's items not yet selected; 0 means the whole group is selected.
         */
        private int getUnselectedCount(final int groupIndex) {
            class Checker implements TimeLineDataAdapterBase.HandleOneItem {
                public int mUnselectedCount;

                @Override
                public void handleOneItem(TimeLineGroupInfo groupInfo) {
                    List<MediaItem> mediaItems = ((TimeLineMediaSet) mTimeLineMediaSet).getMediaItem(groupInfo.getStart(),groupInfo.getSize());
                    for (MediaItem item : mediaItems) {
                        Path path = item.getPath();
                        if (!mSelectionManager.isItemSelected(path)) {
                            mUnselectedCount++;
                        }
                    }
                }
            }
            Checker checker = new Checker();
            mTimeLineDataAdapter.traverseGroupInfo(checker, groupIndex);
            return checker.mUnselectedCount;
        }
    }

    /**
     * mInSelectionMode starts true in picker mode, turns true on a long tap and is cleared when
     * selection mode ends. During selection, only a listener whose flag is set reacts to gestures.
     */
    private abstract class HomeSlotViewGestureLisenter extends SlotView.SimpleListener {
        SlotView mView;
        protected boolean mInSelectionMode = false;

        public HomeSlotViewGestureLisenter(SlotView view) {
            mView = view;
            mInSelectionMode = isInPickerMode();
        }

        public void setNotInSelectionMode() {
            mInSelectionMode = false;
        }

        protected boolean canRespondToGesture() {
            return !mSelectionManager.inSelectionMode() || mInSelectionMode;
        }

        /**
         * Cases in order: while details are shown, the highlight moves; outside selection, the
         * item opens; in the picker, adding an item it rejects is refused; otherwise the item is
         * toggled.
         */
        @Override
        public void onSingleTapUp(SlotView.ItemPoint point) {
            if (!canRespondToGesture()) {
                return;
            }
            MediaItem target = getTargetMediaObject(point);
            if (target != null) {
                if (mShowDetails) {
                    Path path = target.getPath();
                    mHighlightDrawer.setHighlightItem(path);
                    mDetailsHelper.reloadDetails(point.itemIndexInGroup);
                } else if (!isInPickerMode() && !mSelectionManager.inSelectionMode()) {
                    tapOnTargetMediaObject(target, point);
                } else if (isInPickerMode() && !mSelectionManager.isItemSelected(target.getPath()) && !AppHelper.isToggleLegalInPicker((PickerActivity)mActivity, target, mGetMultiple)) {
                    return;
                } else {
                    mSelectionManager.toggle(target.getPath(), getSelectModeExtraData(point));
                    onItemPicked(point);
                    mView.invalidate();
                }
            }
        }

        /**
         * Marks the pressed item so the drawer can show press feedback until onUp clears it.
         */
        @Override
        public void onDown(SlotView.ItemPoint point) {
            if (!canRespondToGesture()) {
                return;
            }
            MediaObject target = getTargetMediaObject(point);
            if (target != null) {
                Path path = target.getPath();
                mSelectionManager.setPressedPath(path);
                mView.invalidate();
            }
        }

        @Override
        public void onUp(SlotView.ItemPoint point) {
            if (!canRespondToGesture()) {
                return;
            }
            if (mSelectionManager.getPressedPath() != null) {
                mSelectionManager.setPressedPath(null);
                mView.invalidate();
            }
        }

        /**
         * Ignored in picker mode. While details are shown, it acts as a single tap; otherwise it
         * starts selection by toggling the pressed item.
         */
        @Override
        public void onLongTap(SlotView.ItemPoint point) {
            if (!canRespondToGesture()) {
                return;
            }
            if (isInPickerMode()) {
                return;
            }
            if (mShowDetails) {
                onSingleTapUp(point);
            } else {
                MediaObject target = getTargetMediaObject(point);
                if (target != null) {
                    // only images (media type 2) may be selected when picking content
                    if (mGetContent && target.getMediaType() != 2) {
                        Toast.makeText((Activity)mActivity, mActivity.getResources().getString(R.string.not_allow_select_video), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mInSelectionMode = true;
                    mSelectionManager.toggle(target.getPath(), getSelectModeExtraData(point));
                    onItemPicked(point);
                    mView.invalidate();
                }

            }

        }

        protected abstract void tapOnTargetMediaObject(MediaObject target, SlotView.ItemPoint point);

        protected abstract void onItemPicked(SlotView.ItemPoint point);

        protected abstract Object getSelectModeExtraData(SlotView.ItemPoint point);

        protected abstract MediaItem getTargetMediaObject(SlotView.ItemPoint index);
    }

    /**
     * Maps the set path and hint to an index in the current set, then to the slot's screen rect,
     * shifted by the pad title padding. Returns null if the path is null, the item is not found or
     * the slot has no rect.
     */
    @Override
    public RectF getPinchTargetRect(Path mediaSetPath, int slotIndex) {
        if (mediaSetPath == null) return null;
        int index = -1;
        RectF rect = null;
        if (mIsCameraViewNow) {
            index = mCameraMediaSet.getIndexOfItem(mediaSetPath, slotIndex);
            if (index == -1) return null;
            rect = mCameraView.getSlotRectInScreen(index);
            if (rect == null) return null;
            rect.offset(0, getAdditionalPaddingForCameraViewTitleInPad());
        } else {
            index = mTimeLineMediaSet.getIndexOfItem(mediaSetPath, slotIndex);
            if (index == -1) return null;
            rect = mTimelineView.getSlotRectInScreen(index);
            if (rect == null) return null;
            rect.offset(0, getAdditionalPaddingForTimelineViewTitleInPad());
        }

        return rect;
    }

    /**
     * Records the path and hint on the current view, then scrolls to the index resolved from them.
     */
    @Override
    public void hide(Path mediaSetPath, int slotIndex) {
        if (mIsCameraViewNow) {
            mCameraView.mHidePath = mediaSetPath;
            mCameraView.mHideHintIndex = slotIndex;
            slotIndex = mCameraMediaSet.getIndexOfItem(mCameraView.mHidePath, mCameraView.mHideHintIndex);
            mCameraView.scrollToIndex(slotIndex);
        } else {
            mTimelineView.mHidePath = mediaSetPath;
            mTimelineView.mHideHintIndex = slotIndex;
            slotIndex = mTimeLineMediaSet.getIndexOfItem(mTimelineView.mHidePath, mTimelineView.mHideHintIndex);
            mTimelineView.scrollToIndex(slotIndex);
        }
    }

    /**
     * Clears the hide state on both views, whichever is current, with -1 as the empty hint.
     */
    @Override
    public void cancelHide() {
        if (mCameraView != null) {
            mCameraView.mHidePath = null;
            mCameraView.mHideHintIndex = -1;
        }
        if (mTimelineView != null) {
            mTimelineView.mHidePath = null;
            mTimelineView.mHideHintIndex = -1;
        }
    }
}
