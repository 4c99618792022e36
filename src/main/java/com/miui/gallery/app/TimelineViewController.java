/*
 * Runs the home timeline page: it loads a media set into a timeline grid view, handles taps and
 * long taps to open a photo page or select items, and drives the action mode and the bottom-bar
 * layout while selecting. onCreate builds the data adapter first, then the views and gesture
 * listener that depend on it, then starts the entry transition from saved positions. The lifecycle
 * methods pause and resume the adapter, view, eye tracker and a background sync. A bitmask of
 * loading reasons shares one spinner between page resume and sync. The photo page returns through
 * onStateResult, whose index hint restores the scroll position before the transition runs again.
 */
package com.miui.gallery.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.Toast;

import com.miui.gallery.cloud.CloudPhotoPage;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.ActionModeHandler;
import com.miui.gallery.ui.DetailsHelper;
import com.miui.gallery.ui.GLView;
import com.miui.gallery.ui.GridDrawer;
import com.miui.gallery.ui.PhotoView;
import com.miui.gallery.ui.PositionProvider;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.SelectionManager;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.ui.timeline.TimelineView;
import com.miui.gallery.ui.timeline.TimelineViewBase;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.GalleryUtils;

public class TimelineViewController extends ViewController implements EyePosition.EyePositionListener, MediaSet.SyncListener, PhotoView.PinchBackTarget{
    private MediaSet mMediaSet;
    private TimeLineDataAdapterBase mDataAdapter;
    private GalleryActivity mActivity;
    private ActionMode mActionMode;

    private GridDrawer mGridDrawer;

    private boolean mGetContent;
    private boolean mGetMultiple;
    private ActionModeHandler mActionModeHandler;
    private EyePosition mEyePosition;
    private TimelineView mTimelineView;
    private HomeCameraViewGestureLisenter mCameraViewGestureLisenter;
    protected SelectionManager mSelectionManager;
    private DetailsHelper mDetailsHelper;
    private GLView mRootPane;
    private boolean mShowDetails;

    private boolean mIsActive = false;
    /**
     * Single shared eye point: onEyePositionChanged updates it in place and getEyePoint returns
     * this same object, so readers always see the latest values.
     */
    private PositionRepository.Position mEyePositionXYZ = new PositionRepository.Position(0.0F, 0.0F, 0.0F); 
    private Future<Integer> mSyncTask = null;
    /**
     * Bitmask of active loading reasons; bit 1 is set on resume and bit 2 while a sync runs. The
     * spinner stays visible while any bit is set.
     */
    private int mLoadingBits = 0;
    /**
     * Set once a sync reports result 0, after which onPauseToTransparent stops requesting new
     * syncs.
     */
    private boolean mInitialSynced = false;
    /**
     * savePositions acts only on VIEW_ACTION_CAMERA_PHOTOPAGE; other codes store nothing.
     */
    public final int VIEW_ACTION_CAMERA_ALBUMPAGE = 1;   
    public final int VIEW_ACTION_CAMERA_PHOTOPAGE = 2;   
    
    public TimelineViewController(PageProvider pageProvider){
        super(pageProvider);
        mActivity = mPageProvider.providerGetActivity();
        mRootPane = mPageProvider.providerGetRootPane();
    }

    @Override
    public void onRootPaneLayout(boolean changed, float left, float top, float right, float bottom) {
        // Lays the details panel below the action bar when details are shown, otherwise gives the
        // timeline its selection drawer. The timeline starts 40 px less than the title bar height
        // below the top, e.g. a 150 px title bar puts it at top + 110, and the same 110 is set as
        // the position repository offset so saved slot positions match screen positions.
        mEyePosition.resetPosition();
        if(mShowDetails){
            mDetailsHelper.layout(left, GalleryActionBar.getHeight(mActivity.getAndroidActivity()), right, bottom);
        }else{
            mTimelineView.setSelectionDrawer(mGridDrawer);
        }
           
        Config.HomePageConfig config = Config.HomePageConfig.get(mActivity.getAndroidContext());
        int titlebarHeight = config.getTitleViewHeight(mActivity.getAndroidContext());
        titlebarHeight -= 40;
        mTimelineView.layout(left,top + titlebarHeight, right, bottom);
        mTimelineView.updateSlotIndex();
        
        PositionRepository.getInstance(mActivity).setOffset(0, titlebarHeight);
        
    }
    
    @Override
    public boolean useEyeControl() {
        return true;
    }
    
    @Override
    public PositionRepository.Position getEyePoint() {
        return mEyePositionXYZ;
    }
    
    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // Rendering is locked so a frame never reads a half-updated x, y, z triple.
        mRootPane.lockRendering();
        mEyePositionXYZ.x = x;
        mEyePositionXYZ.y = y;
        mEyePositionXYZ.z = z;

        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns false after closing details; while selecting it returns true without delegating,
        // so the page is not left; otherwise the base class asks the page provider.
        boolean result = true;
        if (mShowDetails) {
            hideDetails();
            result = false;
        }else if(mSelectionManager.inSelectionMode()){
            // consumed while selecting
        }
        else {
            result = super.onBackPressed();
        } 
        
        return result;
    }
    
    private void savePositions(int slotIndex, float[] center, int actionCode){
        switch (actionCode){
            case VIEW_ACTION_CAMERA_PHOTOPAGE:
                mTimelineView.savePositions(PositionRepository.getInstance(mActivity));
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // initializeData must run before initializeViews, because the selection manager, timeline
        // view and gesture listener all use the media set and adapter it creates; the bundle must
        // carry "media-set-path".
        super.onCreate(data, restoreState);
        mGetContent = data.getBoolean("get-content", false);
        mGetMultiple = data.getBoolean("get-multiple-pictures", false);
        initializeData(data);
        initializeViews();
        Context context = mActivity.getAndroidContext();
        mEyePosition = new EyePosition(context, this);

        startTransition();
    }
    
    private class MyLoadingListener implements LoadingListener{
        @Override
        public void onLoadingStarted() {

        }

        @Override
        public void onLoadingFinished() {
        }

        @Override
        public void onSizeChanged(int size) {
            // Tells the page whether the set is empty, so it can switch the page view when the
            // size drops to zero.
            mPageProvider.updatePageViewVisibility(size <=0 );
        }
    } 
    
    /**
     * Clears one reason and hides the spinner only when none remain, e.g. bits 3 cleared by 2
     * leave 1 and the spinner stays shown.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0) {
            GalleryUtils.setSpinnerVisibility(mActivity.getAndroidActivity(), false);
        }
    }
    
    /**
     * Shows the spinner only on the transition from no reasons to one, so overlapping reasons do
     * not show it twice.
     */
    private void setLoadingBit(int loadingBit) {
        if(mLoadingBits == 0) {
            GalleryUtils.setSpinnerVisibility(mActivity.getAndroidActivity(), true);
        }
        mLoadingBits |= loadingBit;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        
        mActionModeHandler.pause();
        mEyePosition.pause();
        DetailsHelper.pause();
        mDataAdapter.pause();
        if(mTimelineView != null) {
            mTimelineView.pause();
        }
        // A running sync is cancelled and its loading bit cleared, so onSyncDone arriving later
        // does not touch the spinner while inactive.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }
        clearLoadingBit(2);
    }

    @Override
    protected void onPauseToTransparent() {
        // Keeps the adapter and view live while another page sits on top, and starts the first
        // sync if none has succeeded yet.
        super.onPauseToTransparent();
        mDataAdapter.resume();
        if(mTimelineView != null) {
            mTimelineView.resume();
        }
        if(!mInitialSynced) {
            setLoadingBit(2);
            mSyncTask = mMediaSet.requestSync(this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        setLoadingBit(1);
        mEyePosition.resume();
        mActionModeHandler.resume();
        setTitleBar();
    }
    
    private void initializeData(Bundle data) {
        mMediaSet = mActivity.getDataManager().getMediaSet(Path.fromString(data.getString("media-set-path")));
        mDataAdapter = new TimeLineDataAdapterBase(mActivity, mMediaSet);
        mDataAdapter.setLoadingListener(new MyLoadingListener());
    }
    
    private void initializeViews(){
        // The selection manager reports mode and selection changes back to this controller through
        // setSelectionListener.
        mSelectionManager = new SelectionManager(mActivity, Config.HomePageConfig.get(mActivity.getAndroidActivity()).selectIndicatorMargin, Config.GlobalConfig.get().getSelectIndicatorPaddingRightBottom(),false);
        mSelectionManager.setSelectionListener(this);
        mSelectionManager.setSource(mMediaSet);
        
        mGridDrawer = new GridDrawer(mActivity.getAndroidContext(),mSelectionManager);
        
        // The picker flags come from the creation bundle; whole-album selection is never reported
        // as complete.
        mTimelineView = new TimelineView(mActivity,mDataAdapter,false,new TimelineViewBase.SelectionProvider() {
            
            @Override
            public boolean isPickerSelectMultiple() {
                return mGetMultiple;
            }
            
            @Override
            public boolean isInPickerMode() {
                return mGetContent;
            }
            
            @Override
            public boolean isAllSelected(int albumIndex) {
                return false;
            }
        });
        mTimelineView.setFastScrollerType(2);
        // Created only after mTimelineView is assigned, because the listener constructor captures
        // that view for invalidation.
        mCameraViewGestureLisenter = new HomeCameraViewGestureLisenter();
        mTimelineView.setListener(mCameraViewGestureLisenter);
        mRootPane.addComponent(mTimelineView);
        
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager, false);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return onItemSelected(item);
            }
            
            @Override
            public String getTagName() {
                // Fixed tag string for this page's action mode.
                return "首页";
            }
            
            @Override
            public ActionModeHandler.SupportedOperation getSupportedOperation() {
                return AlbumViewControllerBase.getAlbumViewSupportedOperation();
            }
        });
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 2 is the photo page started from a tap; its returned index hint becomes the
            // slot to return to before the transition replays.
            case 2:{
                if(data != null) {
                    int indexHint = data.getIntExtra("index-hint", 0);
                    mTimelineView.saveOldSlotIndex(indexHint);
                    startTransition();
                }
                break;    
            }

            case 3:{
                startTransition();
                break;    
            }
 
            default:
                Log.e("TimelineViewController", "request code error:"+requestCode );
                break;
        }
    }
    private void startTransition(){
        
      // Items with a saved position animate from it; items without one start at the target's x, y
      // and theta with 128 and 1 for the remaining fields. The fallback reuses one Position
      // object, so callers must not keep it across calls.
      PositionRepository repository = PositionRepository.getInstance(mActivity);
      mTimelineView.startTransition(new PositionProvider() {
        private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

        @Override
        public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
            PositionRepository.Position pos = repository.get(identity);
            if (pos == null) {
                pos = mTempPosition;
                pos.set(target.x, target.y, 128.0F, target.theta, 1f);
            }
            return pos;
        }
      });
    }

    private void onEnterSelectionMode() {
        // Shrinks the grid for the bottom bar, starts the action mode titled with the selected
        // count and lets the page switch its translate view.
        setViewLayout(mTimelineView, true);
        mActionMode = mActionModeHandler.startActionMode();
        mActionModeHandler.setTitle(mSelectionManager.getSelectedCount());
        updateTranslateView(true);
        
        GalleryUtils.vibrate();
    }
    
    private void onLeaveSelectionMode() {
        // Resets the listener's own selection flag so gestures are again judged only by the
        // selection manager.
        mCameraViewGestureLisenter.setNotInSelectionMode();
        setViewLayout(mTimelineView, false);	
        if(mActionMode != null) {
            mActionMode.finish();
        }
        updateTranslateView(false);
        mRootPane.invalidate();
    }
    
    protected void setViewLayout(SlotView slotView,boolean enterSelectionMode){
        // Shrinks the bottom by the bar height on enter and grows it back on leave, e.g. bottom
        // 1920 with a 144 px bar becomes 1776, then 1920 again; calls must alternate or the bounds
        // drift.
        int bottomBarHeight = GalleryUtils.getBottomBarHeight(mPageProvider.providerGetActivity().getAndroidActivity());
        RectF bound = slotView.bounds();
        if(enterSelectionMode){
            slotView.layout(bound.left, bound.top, bound.right, bound.bottom - bottomBarHeight);
        }else{
            slotView.layout(bound.left, bound.top, bound.right, bound.bottom + bottomBarHeight);
        }
        slotView.invalidate();
    }
    
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case 1: {
                onEnterSelectionMode();
                break;
            }
            case 2: {
                onLeaveSelectionMode();
                break;
            }
            case 3:	{
                mActionModeHandler.updateMenuOptions();
                mActionModeHandler.setTitle(mSelectionManager.getSelectedCount());
                mRootPane.invalidate();
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Selection changes are expected only after selection mode has started the action mode.
        Utils.assertTrue(mActionMode != null);
        mActionModeHandler.updateSelectionMenu();
        mActionModeHandler.setTitle(mSelectionManager.getSelectedCount());
        
        mActionModeHandler.updateSupportedOperation(path,selected);
    }
    
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
    }
    
    @Override
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        // The sync callback may arrive off the UI thread, so the spinner and toast work is posted
        // to it. Result 0 marks the initial sync done even when inactive; result 2 shows an error
        // toast only while active.
        mActivity.getAndroidActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (resultCode == 0) {
                    mInitialSynced = true;
                }
                if (mIsActive) {
                    clearLoadingBit(2);
                    if (resultCode == 2) {
                        Toast.makeText(mActivity.getAndroidContext(), 2131362304, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    
    private void updateTranslateView(boolean enterSelectionMode){
        mPageProvider.updateTranslateView(enterSelectionMode);
    }

    private class HomeCameraViewGestureLisenter extends HomeSlotViewGestureLisenter {
        public HomeCameraViewGestureLisenter() {
            super(TimelineViewController.this.mTimelineView);
        }
        
        @Override
        public void tapOnTargetMediaObject(MediaObject targetMediaObject, int index) {
            // Copies the page bundle, saves slot positions for the return transition, adds the
            // index hint and both paths, and opens the photo page under request code 2, which
            // onStateResult handles.
            mActivity.getXiaomiAnalytics().trackEvent("首页_点击大图");
            MediaItem mediaItem = (MediaItem)targetMediaObject;
            Utils.assertTrue(mediaItem != null);
            
            Bundle data = new Bundle(mPageProvider.providerGetData());
            float[] point = new float[2];
            savePositions(index,point,VIEW_ACTION_CAMERA_PHOTOPAGE);
            data.putInt("index-hint", index);
	        data.putString("media-set-path", mMediaSet.getPath().toString());
            data.putString("media-item-path",mediaItem.getPath().toString());
            mActivity.getStateManager().startStateForResult(CloudPhotoPage.class, 
                    2, data);
        }
        
        @Override
        public MediaObject getTargetMediaObject(SlotView.ItemPoint point) {
            return mDataAdapter.getItem(point);
        }
    }
    
    @Override
    public void saveOldSlotIndex() {
        mTimelineView.saveOldSlotIndex();
    }
    
    @Override
    public void reset() {
         mTimelineView.reset();
    }
    
    @Override
    public RectF getPinchTargetRect(Path path, int hintIndex) {
        // Returns null when the path is null or not found in the set; the hint index helps locate
        // the item.
        RectF rect = null;
        if (path != null) {
            int pathIndex = mMediaSet.getIndexOfItem(path, hintIndex);
            if (pathIndex != -1) {
                rect = mTimelineView.getSlotRectInScreen(pathIndex);
            }
        }
        return rect;
    }
    
    @Override
    public void hide(Path path, int hintIndex) {
        // Records the item to hide on the view and scrolls so that item's slot is on screen.
        if (mTimelineView != null) {
            mTimelineView.mHidePath = path;
            mTimelineView.mHideHintIndex = hintIndex;
            int pathIndex = mMediaSet.getIndexOfItem(mTimelineView.mHidePath, mTimelineView.mHideHintIndex);
            mTimelineView.scrollToIndex(pathIndex);
        }
    }
    
    @Override
    public void cancelHide() {
        if (mTimelineView != null) {
            // Hint -1 pairs with a null path to mean nothing is hidden.
            mTimelineView.mHidePath = null;
            mTimelineView.mHideHintIndex = -1;
        }
    }
    
    private abstract class HomeSlotViewGestureLisenter extends SlotView.SimpleListener {
        /**
         * True only after this listener started selection by a long tap, letting it keep handling
         * gestures during that selection.
         */
        private boolean mInSelectionMode = false;
        SlotView mView;
        public HomeSlotViewGestureLisenter(SlotView view) {
            mView = view;
        }

        public void setNotInSelectionMode() {
            mInSelectionMode = false;
        }

        private boolean canRespondToGesture() {
            // Gestures are ignored while another source holds selection mode.
            return !mSelectionManager.inSelectionMode() || mInSelectionMode;
        }

        @Override
        public void onSingleTapUp(SlotView.ItemPoint itemPoint) {
            if (!canRespondToGesture()) {
                return;
            }
            MediaObject mediaObject = getTargetMediaObject(itemPoint);
            if (mediaObject != null) {
                // Details mode reloads details for the tapped item; otherwise a tap opens the
                // item, or toggles it while selecting.
                if (mShowDetails) {
                    mediaObject.getPath();
                    mDetailsHelper.reloadDetails(itemPoint.itemIndexInGroup);
                } else if (!mSelectionManager.inSelectionMode()) {
                    tapOnTargetMediaObject(mediaObject,itemPoint.itemIndexInGroup);
                } else {
                    mSelectionManager.toggle(mediaObject.getPath());
                    mView.invalidate();
                }
            }
        }

        protected abstract void tapOnTargetMediaObject(MediaObject targetMediaObject, int index);
        protected abstract MediaObject getTargetMediaObject(SlotView.ItemPoint index);
        
        @Override
        public void onDown(SlotView.ItemPoint itemPoint) {
            if (!canRespondToGesture()) {
                return;
            }
            MediaObject mediaObject = getTargetMediaObject(itemPoint);
            if (mediaObject != null) {
                Path id = mediaObject.getPath();
                mSelectionManager.setPressedPath(id);
                mView.invalidate();
            }
        }

        @Override
        public void onUp(SlotView.ItemPoint itemPoint) {
            if (!canRespondToGesture()) {
                return;
            }
            if (mSelectionManager.getPressedPath() != null) {
                mSelectionManager.setPressedPath(null);
                mView.invalidate();
            }
        }

        @Override
        public void onLongTap(SlotView.ItemPoint itemPoint) {
            if (!canRespondToGesture()) {
                return;
            }
            // With details shown a long tap acts like a tap; otherwise it claims selection for
            // this listener and toggles the item.
            if (mShowDetails) {
                onSingleTapUp(itemPoint);
            } else {
                MediaObject mediaObject = getTargetMediaObject(itemPoint);
                if (mediaObject != null) {
                    mInSelectionMode = true;
                    mSelectionManager.toggle(mediaObject.getPath());
                    mView.invalidate();
                }
            }
        }

    }

}
