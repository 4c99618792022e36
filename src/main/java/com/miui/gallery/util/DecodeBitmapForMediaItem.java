/*
 * Decodes album thumbnails on two background threads and hands each bitmap to the UI through a
 * Handler. Callers queue ItemPoints with putData2Decode, and both worker threads take from the one
 * shared GeneralQueue. A worker looks up the item's current AlbumDisplayItem, decodes its
 * cacheItem, and passes the result to sendDataAndRefresh. That method re-checks the item on the
 * handler's thread before storing the bitmap. If the item has moved, the bitmap is recycled
 * instead.
 */
package com.miui.gallery.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.miui.gallery.data.MediaItem;
import com.miui.gallery.ui.AlbumDisplayItem;
import com.miui.gallery.ui.SlotView.ItemPoint;

public class DecodeBitmapForMediaItem {

    private static final PerfLog.ILogEntry sPerLogEntry = PerfLog.createLogEntry("DecodeBitmapForMediaItem", null);

    /**
     * Worker loop shared by mainThread and subThread. An interrupt while blocked in take is
     * swallowed and the loop resumes, so the thread never leaves run.
     */
    private class DecodeBitmapForMediaItemThread extends Thread {
        public void run() {
            sPerLogEntry.event("start decode thread");
            while (true) {
                ItemPoint itemPoint;
                try {
                    itemPoint = mQueue.take();
                } catch (InterruptedException e) {
                    continue;
                }
                // The item is looked up again at decode time because the slot may have been reused
                // since it was queued; a null item or null cacheItem skips decoding.
                AlbumDisplayItem curItem = mAlbumDataProvider.getAlbumItem(itemPoint);
                MediaItem tempCacheItem;
                if (curItem != null && (tempCacheItem = curItem.cacheItem) != null) {
                    // Decoding happens only if the item's slot no longer equals the queued point
                    // or its state is not 2; a matching point with state 2 is skipped.
                    if (!curItem.slotPoint.equals(itemPoint) || curItem.state != 2) {
                        if (sPerLogEntry.isValid()) {
                            sPerLogEntry.event("start decode " + itemPoint.itemIndexInGroup);
                        }
                        Bitmap cur = GalleryUtils.DecodeSmallThumbnail.decodeAlbumThumbnail(tempCacheItem,
                                curItem.mCacheType, (int) curItem.mWidth);
                        if (sPerLogEntry.isValid()) {
                            sPerLogEntry.event("decoded " + itemPoint.itemIndexInGroup);
                        }
                        // Passes the item's own slotPoint rather than the queued point, so the
                        // UI-side check compares against where the item was when decoding
                        // finished.
                        sendDataAndRefresh(curItem.slotPoint, cur, tempCacheItem);
                    }
                }
            }
        }
    }

    private DecodeBitmapForMediaItemThread mainThread;
    private DecodeBitmapForMediaItemThread subThread;
    private AlbumDataProvider mAlbumDataProvider;
    private Handler mHandler;
    private GeneralQueue<ItemPoint> mQueue;

    public interface AlbumDataProvider {
        AlbumDisplayItem getAlbumItem(ItemPoint itemPoint);

        void invalidate();
    }

    /**
     * queueSize is handed to GeneralQueue and bounds how many points can wait. Threads are not
     * created until start.
     */
    public DecodeBitmapForMediaItem(int queueSize, AlbumDataProvider albumDataProvider, Handler handler) {
        this.mQueue = new GeneralQueue<ItemPoint>(queueSize);
        this.mAlbumDataProvider = albumDataProvider;
        this.mHandler = handler;
    }

    /**
     * Any exception from put is dropped, so a point that cannot be queued is simply not decoded.
     */
    public void putData2Decode(ItemPoint itemPoint) {
        try {
            mQueue.put(itemPoint);
        } catch (Exception e) {
        }
    }

    public void putData2Decode(int itemIndex) {
        try {
            mQueue.put(ItemPoint.createByItemIndex(itemIndex));
        } catch (Exception e) {
        }
    }

    public void clear() {
        mQueue.clear();
    }

    /**
     * Starts both workers on the same queue. Thread.start throws IllegalThreadStateException on a
     * thread that has already started, so this is called once per instance.
     */
    public void start() {
        if (null == mainThread) {
            mainThread = new DecodeBitmapForMediaItemThread();
        }
        mainThread.start();
        if (null == subThread) {
            subThread = new DecodeBitmapForMediaItemThread();
        }
        subThread.start();
    }

    /**
     * Runs on the Handler's thread, so setBitmap and invalidate happen there rather than on a
     * worker.
     */
    public void sendDataAndRefresh(final ItemPoint slotPoint, final Bitmap aBitmap, final MediaItem decodedMediaItem) {
        mHandler.post( new Runnable() {
            @Override
            public void run() {
                AlbumDisplayItem curItem = null;
                // A negative itemIndexInGroup skips the lookup, which leaves curItem null and
                // sends the bitmap to the recycle branch.
                if (slotPoint.itemIndexInGroup >= 0) {
                    curItem = mAlbumDataProvider.getAlbumItem(slotPoint);
                }
                if (curItem != null && curItem.slotPoint.equals(slotPoint) && curItem.state != 2) {
                    curItem.setBitmap(aBitmap, decodedMediaItem);
                    // invalidate fires only when setBitmap has moved the item into state 2;
                    // otherwise nothing is redrawn.
                    if (curItem.state == 2) {
                        mAlbumDataProvider.invalidate();
                    }
                } else if (aBitmap != null) {
                    aBitmap.recycle();
                }
            }
        });
    }
}
