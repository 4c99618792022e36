/*
 * Turns a model's item count and the scrolled visible slot range into cache and display work for a
 * grid of album items. Model callbacks (size change, content change, first page ready), layout
 * changes and scrolls all lead into updateVisibleRange, which under RenderLock picks a cache
 * window around the visible range, tells the model its active window and has the show manager
 * cache, queue and show slots. The last visible, center and cache bounds kept in the renderer base
 * let the next call tell a small shift from a jump. pause marks the view as paused so the next
 * resume rebuilds the cache over the last windows, and the photo count footer is refreshed after
 * each change and drawn from renderFooter.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.RectF;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.cloud.ForegroundDownloadPusher;
import com.miui.gallery.common.CachePolicy;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.PerfLog;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

/** A view which shows albums in a grid */
public abstract class AlbumViewBase extends AlbumViewRenderer
        implements ForegroundDownloadPusher.PushDownloadInterface, AlbumViewModelListener {

    private static final String TAG = "AlbumViewBase";

    /**
     * Static, so it is shared by every instance: the constructor resets the show manager cache
     * only when the key differs from the one last constructed with, so reopening the same album
     * keeps its cached items.
     */
    private static String mLastEntryKey = "";

    private int mVisibleStart = 0;
    private int mVisibleEnd = 0;

    protected String mAlbumKey;

    protected Model mModel = null;

    private boolean mPaused= false;
    protected boolean mIsActive = false;

    private final PerfLog.ILogEntry mPerLogEntry;

    /* bulk download */
    private final ForegroundDownloadPusher mForegroundDownloader;
    /* photos count footerbar */
    private PhotosCountFooterbar mPhotosCountFooterbar;

    public AlbumViewBase(GalleryActivity activity, SlotView.Spec spec, String key) {
        super(activity);
        mPerLogEntry = PerfLog.createLogEntry(TAG, key);
        Utils.checkNotNull(key);

        mShowManager = AlbumShowManager.getInstance(activity, this);

        setSlotSpec(spec);
        mAlbumKey = key;
        if(!mLastEntryKey.equals(key)){
            mShowManager.resetCache();
            mLastEntryKey = key;
        }
        /* photos count footerbar */
        mPhotosCountFooterbar = ApplicationHelper.getPhotosCountFooterbarProvider();
        // The layout is cast to RegularLayout here, so this view needs a layout of that type.
        mPhotosCountFooterbar.init((RegularLayout) mLayout, getContext(), this);
        /* bulk download */
        mForegroundDownloader = new ForegroundDownloadPusher(mActivity, this);
    }

    @Override
    public void onWindowContentChanged(int index) {
        if(!shouldHideAlbum()) {
            if (mPerLogEntry.isValid()) {
                mPerLogEntry.event("onWindowContentChanged " + index);
            }
            // Only a changed index inside the active cache has its cached item rebuilt from the
            // model and its slot queued for redraw; other indexes only refresh the footer.
            boolean isActiveCache = mShowManager.isActiveCache(index);
            if(isActiveCache) {
                MediaItem curItem = mModel.get(index);
                Utils.checkNotNull(curItem);
                if(curItem != null) {
                    mShowManager.resetCacheItem(curItem , index);
                    mShowManager.putToQueue(index);
                }
            }
            /* photos count footerbar */
            updatePhotosCountFooterbar();
        }
    }

    @Override
    public void onFirstPageReady() {

        Log.v(TAG, "on first page ready");
        // Replays the last recorded range so the first page gets cached and shown.
        updateVisibleRange(mLastStart, mLastEnd);
        if (mPerLogEntry.isValid()) {
            mPerLogEntry.event(String.format("first page visible [%d-%d]",
                    mVisibleStart, mVisibleEnd));
        }
    }

    @Override
    public void onSizeChanged(int size) {
        // Computed before mSize changes; the title is updated only for a non-hidden, non-empty
        // album.
        boolean albumEmpty = (shouldHideAlbum() || size == 0);
        mUpdatedSizeValue = true;
        mSize = size;
        // When the slot count changes, the range first collapses to its middle slot, e.g. visible
        // 20..40 gives p = 30 and a call with 30..30; both calls record mLastCenter, so the second
        // call measures its move from p.
        if (setSlotCount(size)) {
            int p = (getVisibleStart() + getVisibleEnd()) / 2;
            updateVisibleRange(p, p);
        }
        /* update visible range for the new size */
        updateVisibleRange(getVisibleStart(), getVisibleEnd());

        if (!albumEmpty) updateTitleView(size);
        /* photos count footerbar */
        updatePhotosCountFooterbar();
        invalidate();
    }

    public void setSelectionDrawer(SelectionDrawer selectionDrawer) {
        mShowManager.setSelectionDrawer(selectionDrawer);
    }

    public void setModel(Model model) {
        // Registers this view as listener, sizes the slot grid to the model count and loads the
        // current visible range; a null model is only stored.
        mModel = model;
        if (mModel != null) {
            model.setModelListener(this);
            int slotShouldCount = model.size();
            mSize = slotShouldCount;
            setSlotCount(slotShouldCount);
            updateVisibleRange(getVisibleStart(), getVisibleEnd());
            /* photos count footerbar */
            updatePhotosCountFooterbar();
        }
    }

    /* cache and prepare for render, pass cache to mShowManager */
    private void handleOneItem(int index, boolean isCenter) {
        // The slot's center, size and cache type go to the show manager, which returns -1 on a
        // cache hit or else the slot that still needs loading; hits and searches are counted for
        // profiling.
        RectF slotRect = getSlotRect(index);
        float centerX = (slotRect.left + slotRect.right) / 2f;
        float centerY = (slotRect.top + slotRect.bottom) / 2f;
        MediaItem mediaItem = mModel.get(index);
        float slotWidth = mLayout.getSlotWidth(index);
        float slotHeight = mLayout.getSlotHeight(index);
        int cache_type = mLayout.getCacheType(index);
        int toBeEnqueueSlot = mShowManager.cacheAndPrepareShow(
                index, mediaItem, centerX, centerY, isCenter,
                slotWidth, slotHeight, cache_type);
        if(toBeEnqueueSlot != -1) {
            mShowManager.putToQueue(toBeEnqueueSlot);
        } else {
            /* cache hit, add for profiling */
            CachePolicy.increaseAlbumCacheHit();
        }

        /* add for profiling */
        CachePolicy.increaseAlbumCacheSearch();

        Log.decodeCachePerf("CachePolicy", "AlbumViewBase", "handleOneItem", 0);
    }

    /**
     * Handles [start, end) forward when isDown and backward otherwise, skipping [skipStart,
     * skipEnd) unless skipStart is -1; e.g. 0..30 with skip 10..20 handles 0-9 and 20-29.
     */
    private void cacheAndPrepareShow(final int start, final int end, boolean isCenter,
                                     boolean isDown, int skipStart, int skipEnd) {
        if(!shouldHideAlbum()) {
            Utils.assertTrue(start <= end);
            if(isDown){
                for (int i = start; i < end; i++) {
                    if (skipStart == -1 || i < skipStart || i >= skipEnd) {
                        handleOneItem(i, isCenter);
                    }
                }
            } else {
                for (int i = end-1; i >= start; i--) {
                    if (skipStart == -1 || i < skipStart || i >= skipEnd) {
                        handleOneItem(i, isCenter);
                    }
                }
            }
        }
    }

    protected void updateVisibleRange(int start, int end) {
        // The lock is held for the whole update and released in finally even if a step throws.
        RenderLock.lock();
        try {
            /* make sure start <= end */
            if(start <= end) {
                /* bulk download */
                mForegroundDownloader.sendDownloadMessage(start, end);

                /* only start changed */
                if ((end == mLastEnd)) {
                    // With the end unchanged, only the visible slots are cached and shown; the
                    // cache window and the model's active window stay as they are.
                    cacheAndPrepareShow(start, end, false, true, -1, -1);
                    putCacheToShow(start, end, true);

                    /* record start/end, otherwise, when next visible range changed,
                       we may cache wrong item */
                    mLastCenter = (start + end) / 2;
                    // Recorded so the next call measures its move from this range rather than an
                    // older one.
                    mLastStart = start;
                    mLastEnd = end;
                } else {
                    /* cache is flushed, need to reset queue */
                    mShowManager.resetQueue();

                    // Direction and distance come from the range centers, e.g. last center 50 and
                    // range 100..120 give center 110, isDown true and dist 60.
                    int center_cur = (start + end) / 2;
                    boolean isDown = center_cur >= mLastCenter ? true : false;
                    int dist = Math.abs(center_cur - mLastCenter);
                    boolean beyondShowRange = dist > AlbumShowManager.sShowSize;

                    /* the center moved beyond the show range: move the visible range,
                     * keeping it inside the item count */
                    if (beyondShowRange && !mForceUpdateIndex) {
                        // A jump beyond sShowSize moves start back by dist when going down and
                        // forward when going up, then sets end sShowSize past it, both limited to
                        // mSize; e.g. start 100, dist 60 going down gives start 40;
                        // mForceUpdateIndex skips this adjustment.
                        if(isDown){
                            start = Math.max(0, start - dist);
                            end = Math.min(mSize, start + AlbumShowManager.sShowSize);
                        } else {
                            start = Math.min(start + dist, mSize);
                            end = Math.min(mSize, start + AlbumShowManager.sShowSize);
                        }
                        center_cur = (start + end)/2;

                        setCenterIndex(center_cur, false);
                        /* update dist */
                        dist = Math.abs(center_cur - mLastCenter);
                    }

                    // A move of more than 3 slots from a non-zero center sets mFastScroll, which
                    // makes renderCore hold back detail rendering until animation stops.
                    if(dist > 3 && mLastCenter != 0) {
                        mFastScroll = true;
                    }

                    final int cacheStart;
                    final int cacheEnd;

                    if(isDown) {
                        // Going down, the window starts 11 slots before start but no later than
                        // mSize - sCacheSize and not below 0, and runs sPreLoadSize slots capped
                        // at mSize; going up, it ends 11 after end but at least sCacheSize and at
                        // most mSize, starting sPreLoadSize earlier, floored at 0.
                        cacheStart = Math.max(0, Math.min(start - 11, mSize - AlbumShowManager.sCacheSize));
                        cacheEnd = Math.min(cacheStart + AlbumShowManager.sPreLoadSize, mSize);
                    } else {
                        cacheEnd = Math.min(Math.max((end + 11), AlbumShowManager.sCacheSize), mSize);
                        cacheStart = Math.max(cacheEnd - AlbumShowManager.sPreLoadSize, 0);
                    }

                    mModel.setActiveWindow(cacheStart, cacheEnd);

                    // If the window edge in the scroll direction has not moved, the cache is still
                    // valid and only the visible slots are refreshed.
                    if((isDown && cacheEnd == mLastCacheEnd) || (!isDown && cacheStart == mLastCacheStart)) {
                        mLastStart = start;
                        mLastEnd = end;
                        mLastCenter = center_cur;
                        mLastIfDown = isDown;

                        cacheAndPrepareShow(start, end, false, isDown, -1, -1);
                        putCacheToShow(start, end, isDown);
                    } else {

                        // The visible bounds are stored only on this path and cleared by reset.
                        mVisibleStart = start;
                        mVisibleEnd = end;

                        /* flush the queue to avoid override valid slot from previous cache  */
                        mShowManager.resetQueue();

                        // Visible slots are prepared first as center items, then the rest of the
                        // window with the visible slots skipped so none is handled twice.
                        cacheAndPrepareShow(start, end, true, isDown, -1, -1);
                        cacheAndPrepareShow(cacheStart, cacheEnd, false, isDown,start, end);

                        putCacheToShow(start, end, isDown);

                        mLastStart = start;
                        mLastEnd = end;
                        mLastCacheStart = cacheStart;
                        mLastCacheEnd = cacheEnd;
                        mLastCenter = center_cur;
                        mLastIfDown = isDown;
                        // Cleared so the next jump beyond the show range is adjusted again.
                        mForceUpdateIndex = false;
                    }
                }
            }
        } finally {
            RenderLock.unlock();
        }
    }

    private void putCacheToShow(int start, int end, boolean isDown){
        if(!shouldHideAlbum()) {
            mShowManager.putCacheToShow(start, end, isDown);
        }
    }

    @Override
    protected void onLayoutChanged(float width, float height) {
        super.onLayoutChanged(width, height);
        // The new layout changes slot positions, so the range is recomputed.
        updateVisibleRange(getVisibleStart(), getVisibleEnd());
        /* photos count footerbar */
        updatePhotosCountFooterbar();
    }

    @Override
    protected void onScrollPositionChanged(int position) {
        // Runs first, so the visible start and end read below come after the scroll has been
        // handled.
        handleScrollPositionChanged(position);

        /* load cache */
        updateVisibleRange(getVisibleStart(), getVisibleEnd());

        handleVisiblePositionChanged();
    }

    public void resume(GalleryActivity activity, SelectionDrawer selectionDrawer) {
        // Fetches the show manager for the given activity again before resuming.
        mShowManager = AlbumShowManager.getInstance(activity, this);
        setSelectionDrawer(selectionDrawer);
        resume();
    }

    protected void resume() {
        mIsActive = true;
        mShowManager.setSortBy(getSortOrder());
        boolean empty = shouldHideAlbum();
        // A hidden album drops its cache; a paused one rebuilds the whole last cache window
        // downward and shows the last visible range; otherwise only a redraw is requested.
        if (empty) {
            reset();
        } else if (mPaused) {
            mPaused = false;
            mShowManager.resetCache();
            cacheAndPrepareShow(mLastCacheStart, mLastCacheEnd, false, true, -1, -1);
            putCacheToShow(mLastStart, mLastEnd, true);
        }
        invalidate();
    }

    public void resumeFlyingAnimation() {
        setHomePageFlyinAnimationState(2);
    }

    public void pause() {
        mIsActive = false;
        mPaused = true;
    }

    /* refresh the album */
    public void refresh() {
        /* reset album cache */
        mShowManager.resetCache();
        /* pause, then resume to cache again */
        pause();
        // pause sets mPaused, so resume takes the rebuild path over the cache just reset.
        resume();
    }

    public void onNotAllowFlyinAnimation() {
        setHomePageFlyinAnimationState(1);
    }

    /**
     * Data source for the grid: size bounds valid indexes, get supplies items, setActiveWindow
     * receives the cache window and setModelListener the view that gets change callbacks.
     */
    public interface Model {
        public int size();
        public MediaItem get(int index);
        /* update cache window in Model */
        public void setActiveWindow(int start, int end);
        /* associate modelListener, so model can report data change */
        public void setModelListener(AlbumViewModelListener modelListener);
    }

    protected abstract int getSortOrder();

    /**
     * get date key depends on rowIndex <br>
     * we find the displayItem at the first slot of the row, then get the key from its data
     **/
    @Override
    public Long getRowKey(int rowIndex) {
        Long dateKey = null;

        // Reads the show item at the row's first slot; returns null if the show index is past the
        // array or the item has no cached data.
        int slotCenterAtRow = getFirstSlotOfRow(rowIndex);
        int showIndex = mShowManager.getShowIndexBySlot(slotCenterAtRow);
        /* showIndex is not guaranteed to be smaller than itemArrayShow length */
        if (showIndex < mShowManager.itemArrayShow.length) {
            AlbumDisplayItem item = mShowManager.itemArrayShow[showIndex];
            if (item != null && item.cacheItem != null) {
                dateKey = item.cacheItem.getDateForCompare();
            }
        }
        return dateKey;
    }

    // when reset, forget visible range and reset the cache
    public void reset() {
        // The last range and cache bounds in the renderer base are left as they are.
        mVisibleStart = 0;
        mVisibleEnd = 0;
        mShowManager.resetCache();
    }

    public abstract boolean shouldHideAlbum();

    private void setHomePageFlyinAnimationState(int state){
        // Any state other than 2 is stored as is; 2 applies only when the current state is 0, and
        // then each non-null show item in the first sShowSize slots is allowed to animate, which
        // needs those items to be FlyinAlbumDisplayItem.
        if(state != 2) {
            mShowManager.setHomePageAnimationState(state);
        }
        /* state 2 is only applied when the current animation state is 0 */
        else if(state == 2
                && mShowManager.getHomePageAnimationState() == 0){
            mShowManager.setHomePageAnimationState(2);
            for (int i = 0; i < AlbumShowManager.sShowSize; i++) {
                if(mShowManager.itemArrayShow[i] != null) {
                    ((FlyinAlbumDisplayItem)mShowManager.itemArrayShow[i]).allowAnimation(true);
                }
            }
        }
    }

    /**
     * photos count footerbar
     */
    public interface PhotosCountFooterbar{
        public void init(RegularLayout layout, Context context, SlotView slotView);
        public void updateContentAndPosition(int photosTotalCount);
        public void renderFooter(GLCanvas canvas);
    }
    /**
     * photos count footerbar
     */
    public void updatePhotosCountFooterbar(){
        // Reads mModel.size(), so a model must be set whenever the footer exists.
        if(mPhotosCountFooterbar != null){
            mPhotosCountFooterbar.updateContentAndPosition(mModel.size());
        }
    }
    @Override
    protected void renderFooter(GLCanvas canvas) {
        if(mPhotosCountFooterbar != null){
            mPhotosCountFooterbar.renderFooter(canvas);
        }
    }

    @Override
    public MediaItem getItem(int index)
    {
        // Delegates to the model, so the index must be valid for it.
        return mModel.get(index);
    }
}
