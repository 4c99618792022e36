/*
 * Runs an album-set grid page. It reads picker flags from the creation bundle, then builds the
 * selection manager, grid drawer, album-set view and action-mode handler, and relays touch,
 * selection and menu events between them. Subclasses supply the view, menu, title height and data
 * through the abstract hooks, which onCreate calls only after the flags are read. A two-bit
 * loading mask, shared by data loading and media-set sync, decides when the activity spinner
 * shows. On resume a sync is requested until one has reported result 0, and pause cancels it;
 * layout and back presses feed the shared PositionRepository that page transitions read.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.AlbumSetViewBase;
import com.miui.gallery.ui.GridDrawer;
import com.miui.gallery.ui.HighlightDrawer;
import com.miui.gallery.ui.PositionProvider;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.SelectionManager;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.TaskListenerForRefresh;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.GalleryAnalyticsUtils;
import com.miui.gallery.util.GalleryUtils;

import java.util.HashSet;

public abstract class AlbumSetViewControllerBase extends ViewController
        implements MediaSet.SyncListener {

    protected SelectionManager mSelectionManager;
    protected GridDrawer mGridDrawer;
    protected ActionModeHandler mActionModeHandler;
    private TaskListenerForRefresh mTaskListener;
    protected boolean mGetContent;
    private ActionMode mActionMode;
    protected HighlightDrawer mHighlightDrawer;
    protected boolean mHaveSecondaryTab;
    /**
     * True between onResume and onPause; load and sync callbacks that arrive while it is false
     * leave their loading bits set.
     */
    private boolean mIsActive = false;
    /**
     * Sync handle returned by requestSync; onPause cancels it and resets it to null, so at most
     * one is tracked.
     */
    private Future<Integer> mSyncTask = null;
    /**
     * Set once a sync reports result 0; after that, onResume no longer requests a sync.
     */
    private boolean mInitialSynced = false;
    /**
     * Bitmask of LOADING_BIT_MEDIA_SET and LOADING_BIT_SYNCING; the spinner stays visible while
     * any bit is set.
     */
    private int mLoadingBits = 0;
    protected MediaSet mMediaSet;
    protected Menu mMenu;
    protected boolean mGetMultiple;
    protected boolean mGetAlbum;
    protected AlbumSetDataAdapterBase mAlbumSetDataAdapter;
    protected AlbumSetViewBase mAlbumSetView;

    public AlbumSetViewControllerBase(PageProvider provider) {
        super(provider);
    }

    @Override
    public void onRootPaneLayout(boolean changed, float left, float top, float right,
                                 float bottom) {
        // The grid starts below the title and, if present, the secondary tab, e.g. title 120 plus
        // tab 60 puts the view top at top + 180 and stores offset (0, 180) in the repository.
        int margin = getTitleViewHeight();
        if (hasSecondaryTab()) {
            margin += Config.GlobalConfig.get().getSecondaryTabHeightPixels();
        }
        mAlbumSetView.layout(left, top + margin, right, bottom);
        // Java precedence groups this as (selection mode and not picker) or split action bar, so a
        // split action bar always gets the selection layout.
        if (mSelectionManager.inSelectionMode() && isInPickerMode() == false ||
                hasSplitActionBar()) {
            mPageProvider.providerSetViewLayout(mAlbumSetView, true);
        }
        // Subclass hook, run after the grid has its bounds and before slot indices are recomputed.
        onRootPaneLayout(left, top, right, bottom);
        mAlbumSetView.updateSlotIndex();
        PositionRepository.getInstance(mPageProvider.providerGetActivity()).setOffset(0, margin);
    }

    protected void onRootPaneLayout(float left, float top, float right,
                                 float bottom) {

    }

    /**
     * Consumes back only outside picker mode and while selecting, by leaving selection mode.
     */
    protected boolean handleBackPressed() {
        boolean result = false;
        if (!isInPickerMode() && mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            result = true;
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Positions are saved for the return transition only when back was not used to leave
        // selection mode.
        if (!handleBackPressed()) {
            savePositionsWhenBack();
            return super.onBackPressed();
        }
        return false;
    }

    protected void savePositionsWhenBack() {
        mAlbumSetView.savePositions(PositionRepository.getInstance(
                mPageProvider.providerGetActivity()));
    }

    /**
     * Clears the repository, then writes into topCenter the tapped slot's centre in root-pane
     * coordinates, i.e. root offset plus slot centre minus scroll.
     */
    protected void savePositionsWhenEnterAlbumPage(int index, float[] topCenter) {
        RectF rootBounds = new RectF();
        mPageProvider.providerGetRootPane().getBoundsOf(mAlbumSetView, rootBounds);

        PositionRepository repos = PositionRepository.getInstance(
                mPageProvider.providerGetActivity());
        repos.clear();
        RectF r = mAlbumSetView.getSlotRect(index);
        int scrollX = mAlbumSetView.getScrollX();
        int scrollY = mAlbumSetView.getScrollY();

        // Example: root left 0, slot spanning 100 to 300, scrollX 50 gives 0 + 200 - 50 = 150.
        topCenter[0] = rootBounds.left + ((r.left + r.right) / 2f) - scrollX;
        topCenter[1] = rootBounds.top + ((r.top + r.bottom) / 2f) - scrollY;
    }

    public class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(LOADING_BIT_MEDIA_SET);
        }

        @Override
        public void onLoadingFinished() {
            // Only an active page clears the media-set bit, so a load finishing after pause leaves
            // the mask untouched.
            if (mIsActive) {
                clearLoadingBit(LOADING_BIT_MEDIA_SET);
                GalleryAnalyticsUtils.trackLocalSizeAnalytics();
            }
        }

        @Override
        public void onSizeChanged(int size) {
        }
    }

    //*************** user actions******************
    protected void onDown(int index) {
        // A missing media set yields a null pressed path, which clears any press highlight.
        MediaSet mediaSet = mAlbumSetDataAdapter.getMediaSet(index);
        Path path = mediaSet == null ? null : mediaSet.getPath();
        mSelectionManager.setPressedPath(path);
        mAlbumSetView.invalidate();
    }

    protected void onUp() {
        // Invalidates only when a press was recorded, avoiding a redraw on every release.
        if (mSelectionManager.getPressedPath() != null) {
            mSelectionManager.setPressedPath(null);
            mAlbumSetView.invalidate();
        }
    }

    public void onLongTap(int slotIndex) {
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        // Flags must be read before initializeViews, because the action-mode handler takes
        // isInPickerMode at construction.
        mGetContent = data.getBoolean("get-content", false);
        mGetAlbum = data.getBoolean("get-album", false);
        mHaveSecondaryTab = data.getBoolean("have-secondary-tab", false);
        mGetMultiple = data.getBoolean("get-multiple-pictures", false);

        // Views are built before the subclass loads data in initializeData.
        initializeViews();
        initializeData(data);

    }
    /**
     * In album-pick mode, rebuilds the selection from the paths PickerActivity stores under this
     * media set. Only the first toggle reaches this listener; it is detached after that toggle and
     * reattached when the loop ends.
     */
    private void refreshSelection() {
        if (mGetAlbum) {
            mSelectionManager.deSelectAll();
            int count = 0;
            PickerActivity activity = (PickerActivity) mPageProvider.providerGetActivity();
            HashSet<Path> paths = activity.getSelectedPaths(mMediaSet.getPath());
            if (paths != null && paths.size() > 0) {
                for (Path path : paths) {
                    mSelectionManager.toggle(path);
                    if (count++ == 0) {
                        mSelectionManager.setSelectionListener(null);
                    }
                }
                mSelectionManager.setSelectionListener(this);
            }
            mAlbumSetView.invalidate();
        }
    }

    private static final int LOADING_BIT_MEDIA_SET = 1;
    private static final int LOADING_BIT_SYNCING = 2;

    private void clearLoadingBit(int loadTaskId) {
        // Clears the given bits; the spinner is hidden only when no bit remains, e.g. mask 3,
        // clear 1, leaves 2 and the spinner stays.
        mLoadingBits &= ~loadTaskId;
        if (mLoadingBits == 0) {
            final Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
            // The hide is posted to the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GalleryUtils.setSpinnerVisibility(activity,false);
                }
            });
        }
    }

    private void setLoadingBit(int loadingBit) {
        // The spinner is shown only when the mask goes from zero to non-zero; later bits just join
        // the mask.
        if (mLoadingBits == 0) {
            final Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
            GalleryUtils.setSpinnerVisibility(activity,true);
        }
        mLoadingBits |= loadingBit;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        mAlbumSetView.onPagePause();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        mAlbumSetView.onPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the page inactive first so callbacks that arrive after pause leave the mask alone.
        mIsActive = false;
        mAlbumSetDataAdapter.pause();
        mAlbumSetView.pause();
        mActionModeHandler.pause();
        // A cancelled sync will not clear its own bit, so it is cleared here to keep the spinner
        // from sticking.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(LOADING_BIT_SYNCING);
        }
    }

    protected void refreshPage() {
        // The media-set bit is set before refreshing; MyLoadingListener.onLoadingFinished clears
        // it.
        setLoadingBit(LOADING_BIT_MEDIA_SET);
        mAlbumSetDataAdapter.refresh();
        mAlbumSetView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsActive = true;

        // Both bits may be set here, giving mask 3; the spinner hides only after the load and the
        // sync have each cleared theirs.
        setLoadingBit(LOADING_BIT_MEDIA_SET);
        // Sync only until the first sync has succeeded
        if (!mInitialSynced) {
            setLoadingBit(LOADING_BIT_SYNCING);
            mSyncTask = mMediaSet.requestSync(this);
        }

        // Runs after the sync request so the picker selection is restored on every resume.
        refreshSelection();
    }

    /**
     * Unlike onPause, this resumes the adapter, view and action-mode handler.
     */
    protected void onPauseToTransparent() {
        super.onPauseToTransparent();
        mAlbumSetDataAdapter.resume();
        mAlbumSetView.resume();
        mActionModeHandler.resume();
    }

    protected void initializeViews() {
        // The selection manager comes first, because the grid drawer and the action-mode handler
        // both take it.
        mSelectionManager = new SelectionManager(mPageProvider.providerGetActivity(),
                getSelectIndicatorMargin(), new Point(0, 0), true);
        mGridDrawer = new GridDrawer(mPageProvider.providerGetActivity().getAndroidContext(), mSelectionManager);
        createAlbumSetView();
        mAlbumSetView.setGestureHandler(mGestureHandler);
        mAlbumSetView.setFastScrollerType(1);
        // The view reports ItemPoint objects; only itemIndexInGroup is forwarded to this
        // controller's handlers.
        mAlbumSetView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onDown(SlotView.ItemPoint index) {
                AlbumSetViewControllerBase.this.onDown(index.itemIndexInGroup);
            }

            @Override
            public void onUp(SlotView.ItemPoint index) {
                AlbumSetViewControllerBase.this.onUp();
            }

            @Override
            public void onSingleTapUp(SlotView.ItemPoint slotIndex) {
                AlbumSetViewControllerBase.this.onSingleTapUp(slotIndex.itemIndexInGroup);
            }

            @Override
            public void onLongTap(SlotView.ItemPoint slotIndex) {
                AlbumSetViewControllerBase.this.onLongTap(slotIndex.itemIndexInGroup);
            }
        });
        mPageProvider.providerGetRootPane().addComponent(mAlbumSetView);
        // This controller receives selection-mode and selection-change callbacks.
        mSelectionManager.setSelectionListener(this);
        mTaskListener = new TaskListenerForRefresh();
        // Passes isInPickerMode, which depends on the flags read in onCreate.
        mActionModeHandler = new ActionModeHandler(mPageProvider.providerGetActivity(), mSelectionManager, isInPickerMode());
        mActionModeHandler.setTaskListener(mTaskListener);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return AlbumSetViewControllerBase.this.onItemSelected(item);
            }

            @Override
            public String getTagName() {
                return "\u56fe\u518c\u5217\u8868\u9875";
            }

            @Override
            public ActionModeHandler.SupportedOperation getSupportedOperation() {
                return AlbumSetViewControllerBase.this.getSupportedOperation();
            }
        });
    }

    protected ActionModeHandler.SupportedOperation getSupportedOperation() {
        // Default operation set returned to the action-mode handler; subclasses can override it.
        return new ActionModeHandler.SupportedOperation(2, 0, 0);
    }

    @Override
    public void onSelectionModeChange(int mode) {
        super.onSelectionModeChange(mode);
        // Mode 1 starts the action mode, mode 2 finishes it and may refresh, mode 3 only updates
        // the title and redraws.
        switch (mode) {
            case 1: {
                if (!isInPickerMode()) {
                    // Outside picker mode, the grid switches to the selection layout and the
                    // device vibrates.
                    setViewLayout(true);
                    GalleryUtils.vibrate();
                }
                mActionMode = mActionModeHandler.startActionMode();
                mActionModeHandler.setTitle(getSelectedCount());
                break;
            }
            case 2: {
                if (!isInPickerMode()) {
                    setViewLayout(false);
                }
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                mPageProvider.providerGetRootPane().invalidate();
                // A refresh requested by an action-mode task is run once the mode ends, then the
                // request flag is reset so it doesn't repeat.
                if (mTaskListener.isExcuteRefeshTask()) {
                    refreshPage();
                    mTaskListener.resetExcuteRefeshTask();
                }
                break;
            }
            case 3: {
                mActionModeHandler.setTitle(getSelectedCount());
                mPageProvider.providerGetRootPane().invalidate();
                break;
            }
        }
    }

    protected void setViewLayout(boolean inSelectionMode) {
        mPageProvider.providerSetViewLayout(mAlbumSetView, inSelectionMode);
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        MediaSet mediaSet = mPageProvider.providerGetActivity().getDataManager().getMediaSet(path);
        // In album-pick mode, only leaf albums are mirrored into PickerActivity, keyed by the
        // current media set's path.
        if (isGetAlbum() && mediaSet != null && mediaSet.isLeafAlbum()) {
            PickerActivity activity = (PickerActivity) mPageProvider.providerGetActivity();
            if (selected) {
                activity.addSelectedPath(mMediaSet.getPath(), path);
            } else {
                activity.removePath(mMediaSet.getPath(), path);
            }
        }
        // Requires that mode 1 has already started the action mode before any selection change.
        Utils.assertTrue(mActionMode != null);
        mActionModeHandler.updateSelectionMenu();
        mActionModeHandler.setTitle(getSelectedCount());
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    protected void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance
                (mPageProvider.providerGetActivity());
        // The transition asks this provider for each item's start position.
        mAlbumSetView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position source = repository.get(identity);
                // An item with no saved position starts at its target x, y and theta, with 128 and
                // 1.0 for the remaining fields. The single scratch Position is reused, so each
                // such miss overwrites the previous fallback.
                if (source == null) {
                    source = mTempPosition;
                    source.set(target.x, target.y, 128.0f,
                            target.theta, 1.0f);
                }
                return source;
            }
        });
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning with request code 3 replays the transition from the saved positions.
            case 3: {
               startTransition();
                break;
            }
        }
    }

    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        // Result 2 is logged with the display name masked, and shown as a toast below if the page
        // is active.
        if (resultCode == 2) {
            Log.d("AlbumSetViewControllerBase", "onSyncDone: " + Utils.maskDebugInfo(
                    mediaSet.getDisplayName()) + " result=" + resultCode);
        }

        // The state update is posted to the UI thread, where the loading mask and mInitialSynced
        // are also changed.
        mPageProvider.providerGetActivity().getAndroidActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 0) {
                    // Only result 0 stops future resumes from syncing again; other results cause
                    // another sync on the next resume.
                    mInitialSynced = true;
                }
                if (mIsActive) {
                    clearLoadingBit(LOADING_BIT_SYNCING);
                    if (resultCode == 2) {
                        Toast.makeText(mPageProvider.providerGetActivity().getAndroidContext(),
                                2131362304, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateActionBar(Menu menu) {
        Activity activity = mPageProvider.providerGetActivity().getAndroidActivity();
        MenuInflater inflater = activity.getMenuInflater();
        // Picker mode gets no normal menu, but postCreateActionBar still runs for it.
        if (!isInPickerMode()) {
            inflater.inflate(getNormalMenuId(), menu);
        }
        postCreateActionBar(menu);
        return true;
    }

    protected boolean isGetContent() {
        return mGetContent;
    }

    public boolean isGetAlbum() {
        return mGetAlbum;
    }

    protected void postCreateActionBar(Menu menu) {

    }

    protected boolean hasSecondaryTab() {
        return mHaveSecondaryTab;
    }

    /**
     * Either pick mode counts as picker mode, which disables vibration, layout switching and the
     * normal menu.
     */
    public boolean isInPickerMode() {
        return mGetContent || mGetAlbum;
    }

    protected boolean hasSplitActionBar() {
        return false;
    }
    //*************** implement user actions**********
    public abstract void onSingleTapUp(int slotIndex);

    // *****************implement these***************
    protected abstract void createAlbumSetView();

    protected abstract int getNormalMenuId();

    protected abstract Point getSelectIndicatorMargin();

    protected abstract int getTitleViewHeight();

    protected abstract void initializeData(Bundle data);

    public void saveOldSlotIndex(int index) {
        mAlbumSetView.saveOldSlotIndex(index);
    }

    @Override
    public void saveOldSlotIndex() {
        mAlbumSetView.saveOldSlotIndex();
    }

    @Override
    public void reset() {
        mAlbumSetView.reset();
    }

    @Override
    public void startAnimation(CanvasAnimation a) {
        super.startAnimation(a);
        // Guarded because mAlbumSetView is set only once createAlbumSetView has run during
        // onCreate.
        if (mAlbumSetView != null) {
            mAlbumSetView.startAnimation(a);
        }
    }

    @Override
    public void setViewVisibility(int visibility) {
        super.setViewVisibility(visibility);
        if (mAlbumSetView != null) {
            mAlbumSetView.setVisibility(visibility);
        }
    }

    @Override
    public void setGestureHandler(SlotView.GestureHandler handler) {
        super.setGestureHandler(handler);
        if (mAlbumSetView != null) {
            mAlbumSetView.setGestureHandler(handler);
        }
    }

    private int getSelectedCount() {
        // In picker mode the count comes from PickerActivity's stored selection, otherwise from
        // the selection manager.
        return isInPickerMode() ? (((PickerActivity) mPageProvider.providerGetActivity()).getSelectedCount()) : (mSelectionManager.getSelectedCount());
    }
}
