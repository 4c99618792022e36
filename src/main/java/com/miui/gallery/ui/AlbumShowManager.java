/*
 * Process-wide singleton holding a ring of album display items shared by slots, decoding and
 * drawing. Slots map into itemArrayCache by slotIndex modulo sCacheSize and into itemArrayShow by
 * modulo sShowSize, so slots that many apart share an entry. cacheAndPrepareShow claims or reuses
 * a cache entry for a slot and tells the caller whether to decode; putToQueue hands slots to a
 * DecodeBitmapForMediaItem worker that receives this object as its AlbumDataProvider;
 * putCacheToShow copies cache entries into the show array. getInstance with a SlotView must run
 * before the no-argument getInstance, and setSortBy before getShowTitle.
 */
package com.miui.gallery.ui;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.CachePolicy;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.DecodeBitmapForMediaItem;
import com.miui.gallery.util.PerfLog;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.lang.ref.WeakReference;

public class AlbumShowManager implements DecodeBitmapForMediaItem.AlbumDataProvider {
    public static final int sShowSize = CachePolicy.getAlbumShowSize();
    public static final int sCacheSize = CachePolicy.getAlbumCacheSize();//相册封面的缓存
    public static final int sPreLoadSize = sCacheSize;//预加载的缓存个数
    /**
     * Created once; later getInstance calls only replace the slot view reference.
     */
    private static AlbumShowManager mInstance = null;

    /**
     * The cache array is filled in the constructor; the show array starts all null and holds
     * references to the same objects as the cache, not copies.
     */
    public AlbumDisplayItem itemArrayCache[] = new FlyinAlbumDisplayItem[sCacheSize];
    public AlbumDisplayItem itemArrayShow[] = new FlyinAlbumDisplayItem[sShowSize];

    /**
     * Weak, so the singleton does not keep a slot view alive; each getInstance(activity, slotView)
     * replaces it.
     */
    private WeakReference<SlotView> mSlotViewRef;
    private DecodeBitmapForMediaItem mDecodeService = null;
    /**
     * -999 marks that no sort order has been set; getShowTitle asserts it has been replaced.
     */
    private int mSortBy = -999;
    private boolean mShowDetails = false;
    /**
     * Value 2 enables the fly-in animation in putCacheToShow, which resets any nonzero value to 0
     * after one pass.
     */
    private int mAnimationState = 0;
    /**
     * Static, overwritten each time the singleton is constructed; read by getBlurHeight and
     * getFontSize.
     */
    private static Config.AlbumPageConfig mConfig;
    private ResourceTexture mUpCoverBlur;
    private PerfLog.ILogEntry mPerLogEntry = PerfLog.createLogEntry(AlbumShowManager.class.getSimpleName(), null);
    private SelectionDrawer mSelectionDrawer;

    public ResourceTexture getDetailBackground() {
        return mUpCoverBlur;
    }

    // sort by file size (ascending or descending)
    public boolean isShowSize() {
        return mSortBy == 2 || mSortBy == -2;
    }

    public void setHomePageAnimationState(int newState) {
        mAnimationState = newState;
    }

    public int getHomePageAnimationState() {
        return mAnimationState;
    }

    public int getBlurHeight() {
        return mConfig.slotUpCoverBlurHeight;
    }

    public int getFontSize() {
        return mConfig.slotDetailFontSize;
    }

    public void putToQueue(int slotIndex) {
        if (mPerLogEntry.isValid())
            mPerLogEntry.event("putToQueue " + slotIndex);
        //往service放入数据
        mDecodeService.putData2Decode(slotIndex);
    }

    /**
     * True when the slot's entry already belongs to this slot or is invalid. If sCacheSize were
     * 32, slots 5 and 37 would share entry 5.
     */
    public boolean isActiveCache(int slotIndex) {
        int cacheIndex = getCacheIndexBySlot(slotIndex);
        return (itemArrayCache[cacheIndex].slotIndex == slotIndex)
                || (itemArrayCache[cacheIndex].isInvalid());
    }

    /**
     * The old bitmap is dropped before the entry is given the new media item and slot.
     */
    public void resetCacheItem(MediaItem curItem, int thumbIndex) {
        Utils.checkNotNull(curItem);
        int cacheIndex = getCacheIndexBySlot(thumbIndex);
        itemArrayCache[cacheIndex].invalidateBitmap();
        itemArrayCache[cacheIndex].setCacheItem(curItem);//设置封面图片
        itemArrayCache[cacheIndex].setSlotIndex(thumbIndex);
    }

    public void setSelectionDrawer(SelectionDrawer drawer) {
        mSelectionDrawer = drawer;
    }

    public SelectionDrawer getSelectionDrawer() {
        return mSelectionDrawer;
    }

    public void resetQueue() {
        mDecodeService.clear();
    }

    /**
     * Show entries not in the waiting state are only logged, not changed; the decode queue is
     * cleared last.
     */
    public void resetCache() {
        for (int i = 0; i < sCacheSize; i++) {
            itemArrayCache[i].invalidateBitmap();
        }

        for (int i = 0; i < sShowSize; i++) {
            //allow null
            if (itemArrayShow[i] != null) {
                // state 0 is the waiting state
                boolean okStateWaiting = (itemArrayShow[i].state == 0);
                if (!okStateWaiting) {
                    Log.v("ERROR", "WHY NOT THE STATE IS WAIT for: " + i);
                }
            }
        }

        mDecodeService.clear();
    }

    /**
     * Does nothing if the slot view has been collected. An entry whose x and y are both 0 is
     * placed at its slot rectangle's center; a rect of left 0, right 200, top 100, bottom 300
     * gives (100, 200).
     */
    public void putCacheToShow(int start, int end, boolean smoothScroll) {
        SlotView slotView = mSlotViewRef.get();
        if (slotView == null) {
            Log.e(AlbumShowManager.class.getSimpleName(), "slotView is null");
            return;
        }

        Log.d("animationf", "putCacheToShow: " + String.valueOf(mAnimationState));

        for (int i = start; i < end; i++) {
            int cacheIndex = i % sCacheSize;
            int showIndex = i % sShowSize;
            itemArrayShow[showIndex] = itemArrayCache[cacheIndex];
            if (mAnimationState == 2) {
                ((FlyinAlbumDisplayItem) itemArrayShow[showIndex]).allowAnimation(true);
            } else {
                ((FlyinAlbumDisplayItem) itemArrayShow[showIndex]).allowAnimation(false);
            }
            if (itemArrayShow[showIndex].x == 0 && itemArrayShow[showIndex].y == 0) {
                RectF rect = slotView.getSlotRect(i);
                float halfSlotWidth = (rect.left + rect.right) / 2;
                float halfSlotHeight = (rect.top + rect.bottom) / 2;
                itemArrayShow[showIndex].x = halfSlotWidth;
                itemArrayShow[showIndex].y = halfSlotHeight;
            }
        }
        if (getHomePageAnimationState() != 0) {
            setHomePageAnimationState(0);
            Log.d("animationf", "rendershow  empty");
        }
    }

    /**
     * Asserts a non-negative slot, since a negative remainder would be an invalid array index.
     */
    public int getCacheIndexBySlot(int i) {
        Utils.assertTrue(i >= 0);
        return i % sCacheSize;
    }

    public int getShowIndexBySlot(int i) {
        if (i < 0)
            Log.v("ERROR", "the slotIndex is: " + i);
        Utils.assertTrue(i >= 0);
        return i % sShowSize;
    }

    //返回-1 就不下载了，否则就下载对应的slot
    public int cacheAndPrepareShow(int slotIndex, MediaItem curItem,
                                   float x, float y, boolean okDownShow, float halfWidth, float halfHeight, int resolutionFlag) {
        // The slot index is returned when the caller should decode it, -1 when it should not.
        // Position and size are updated before any state check.
        int ret = slotIndex;

        int cacheIndex = getCacheIndexBySlot(slotIndex);
        int showIndex = getShowIndexBySlot(slotIndex);
        AlbumDisplayItem renderItem = itemArrayCache[cacheIndex];

        renderItem.x = x;
        renderItem.y = y;
        renderItem.mWidth = halfWidth;
        renderItem.mHeight = halfHeight;
        renderItem.mCacheType = resolutionFlag;

        // Same slot: state 0 moves to 1 with the new media item; state 2 returns -1 and, if
        // okDownShow, is placed in the show array; other states return the slot index untouched. A
        // different slot invalidates the bitmap and reassigns the entry.
        if (renderItem.slotIndex == slotIndex) {
            if (renderItem.state != 0) {
                if (renderItem.state == 2) {
                    if (okDownShow)
                        itemArrayShow[showIndex] = renderItem;
                    ret = -1;
                }
            } else {
                renderItem.state = 1;
                renderItem.cacheItem = curItem;
            }
        } else {
            //当前cache没有改item对应的图片
            renderItem.invalidateBitmap();
            renderItem.setSlotIndex(slotIndex);
            renderItem.cacheItem = curItem;
        }
        return ret;
    }

    /**
     * The Android activity is cast to GalleryActivity, so it must be one.
     */
    public synchronized static AlbumShowManager getInstance(GalleryActivity activity, SlotView slotView) {
        Utils.checkNotNull(activity);
        if (mInstance == null) {
            mInstance = new AlbumShowManager((GalleryActivity) activity.getAndroidActivity());
        }
        mInstance.mSlotViewRef = new WeakReference<>(Utils.checkNotNull(slotView));
        return mInstance;
    }

    public synchronized static AlbumShowManager getInstance() {
        Utils.checkNotNull(mInstance);
        return mInstance;
    }

    /**
     * The decode service is sized to the cache, gets a main-looper Handler, and is started before
     * the texture and config load.
     */
    private AlbumShowManager(GalleryActivity activity) {
        for (int i = 0; i < sCacheSize; i++) {
            itemArrayCache[i] = new FlyinAlbumDisplayItem();
        }

        mDecodeService = new DecodeBitmapForMediaItem(sCacheSize, this, new Handler(Looper.getMainLooper()));
        mDecodeService.start();
        mUpCoverBlur = new ResourceTexture(activity.getAndroidContext(),
                R.drawable.bg_detail_view);
        mConfig = Config.AlbumPageConfig.get(activity.getAndroidContext());
    }

    /**
     * Returns an empty string for a null item and for sort orders other than ±1 and ±2.
     */
    public String getShowTitle(MediaItem item) {
        String title = "";
        if (item == null) {
            return title;
        }

        Utils.assertTrue(mSortBy != -999);
        switch (mSortBy) {
            case -2:
            case 2:
                title = ApplicationHelper.getUtilsProvider().formatFileSize(GalleryAppImpl.sGetAndroidContext(), item.getSize());
                break;
            case -1:
            case 1:
                title = item.getNameForDisplay();
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Details are shown only for sort orders ±1 and ±2, which getShowTitle turns into a name or a
     * file size.
     */
    public void setSortBy(int sortBy) {
        mSortBy = sortBy;
        if (mSortBy == 1
                || mSortBy == -1
                || mSortBy == 2
                || mSortBy == -2) {
            mShowDetails = true;
        } else {
            mShowDetails = false;
        }
    }

    public boolean isShowDetails() {
        return mShowDetails;
    }

    @Override
    public AlbumDisplayItem getAlbumItem(SlotView.ItemPoint pointIndex) {
        int cacheIndex = getCacheIndexBySlot(pointIndex.itemIndexInGroup);
        return itemArrayCache[cacheIndex];
    }

    @Override
    public void invalidate() {
        SlotView slotView = mSlotViewRef.get();
        if (slotView != null)
            slotView.invalidate();
    }
}
