/*
 * Keeps an in-memory map of media still being processed, keyed by MediaStore ID, and answers
 * lookups by ID, path or URI string against it. The map is refilled from
 * ProcessingMediaManager.queryProcessingMedias() whenever the rate limiter runs update(), after
 * which every registered listener is notified. Registering the first listener starts the
 * scheduler: a content observer on the processing URI plus a delayed update on the work handler.
 * Removing the last listener stops both. The inner listener keeps polling every 100 ms while items
 * remain, and it unregisters itself once the map is empty.
 */
package com.miui.gallery.provider.processing;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.photosapi.PhotosOemApi;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.thread.RateLimiter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ProcessingMediaHelper {
    /**
     * Static, so every instance shares one lock; it guards every read and write of
     * mProcessingItems.
     */
    public static final Object mLock = new Object();
    // KEY: MediaStore ID
    public final HashMap<Long, ProcessingItem> mProcessingItems = new HashMap<>();
    /**
     * Each real fetch both rebuilds the map and fans out notifications, so any caller of get() can
     * trigger listener callbacks.
     */
    public final RateLimiter<List<ProcessingMedia>> mRateLimiter = new RateLimiter<List<ProcessingMedia>>() {
        @Override
        public List<ProcessingMedia> doGet() {
            List<ProcessingMedia> data = update();
            notifyListener();
            return data;
        }
    };
    public final ContentObserver mObserver;
    public final CopyOnWriteArrayList<UpdateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Drives polling: after each update it schedules the next one in 100 ms while items remain,
     * and otherwise removes itself, which ends the scheduler if no outside listener is left.
     */
    public final UpdateListener mInnerListener = new UpdateListener() {
        @Override
        public void onUpdate() {
            boolean hasProcessingItems = false;
            synchronized (mLock) {
                hasProcessingItems = mProcessingItems.size() > 0;
            }
            if (hasProcessingItems) {
                startSchedulerDelay(100);
            } else {
                unregisterListener(mInnerListener);
            }
        }
    };
    public final Runnable mUpdateRunnable = () -> mRateLimiter.get();
    public static volatile ProcessingMediaHelper mInstance;
    public final Context mContext;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static ProcessingMediaHelper getInstance() {
        if (mInstance == null) {
            synchronized (ProcessingMediaHelper.class) {
                if (mInstance == null) {
                    mInstance = new ProcessingMediaHelper(GalleryApp.sGetAndroidContext());
                }
            }
        }
        return mInstance;
    }

    public void registerListener(UpdateListener listener) {
        // addIfAbsent ignores duplicates, so registering the same listener twice does not restart
        // the scheduler.
        boolean added = mListeners.addIfAbsent(listener);
        if (added && listener != null) {
            DefaultLogger.w("ProcessingMediaHelper", "add UpdateListener %s, listener count %s", listener, mListeners.size());
        }
        if (added && mListeners.size() == 1) {
            startScheduler();
        }
    }

    public void unregisterListener(UpdateListener listener) {
        boolean removed = mListeners.remove(listener);
        if (removed && listener != null) {
            DefaultLogger.w("ProcessingMediaHelper", "remove UpdateListener %s, listener size %s", listener, mListeners.size());
        }
        // Only the removal of the last listener stops the observer and the pending update.
        if (removed && mListeners.size() <= 0) {
            endScheduler();
        }
    }

    public void addProcessingItem(ProcessingItem processingItem) {
        synchronized (mLock) {
            // putIfAbsent keeps the entry already stored for the same ID, and the next update()
            // clears the map anyway, so an added item lasts only until the query is run again.
            mProcessingItems.putIfAbsent(processingItem.getMediaStoreId(), processingItem);
            DefaultLogger.w("ProcessingMediaHelper", "add processing item: %s", processingItem);
        }
    }

    public boolean removeProcessingItem(ProcessingItem item) {
        synchronized (mLock) {
            // Items with a positive ID are matched by ID only; the path is used only when the ID
            // is zero or negative.
            if (item.getMediaStoreId() > 0) {
                if (mProcessingItems.remove(item.getMediaStoreId()) != null) {
                    DefaultLogger.w("ProcessingMediaHelper", "remove [%s] from processing items by media id", item.toString());
                } else {
                    return false;
                }
            } else if (!TextUtils.isEmpty(item.getPath())) {
                for (Map.Entry<Long, ProcessingItem> entry : mProcessingItems.entrySet()) {
                    ProcessingItem cItem = entry.getValue();
                    if (TextUtils.equals(item.getPath(), cItem.getPath())) {
                        // Returning right after removing ends the loop over the entry set, so the
                        // map is never iterated after it has been changed.
                        mProcessingItems.remove(cItem.getMediaStoreId());
                        DefaultLogger.w("ProcessingMediaHelper", "remove [%s] from processing items by file path", item.toString());
                        return true;
                    }
                }
                return false;
            } else {
                DefaultLogger.w("ProcessingMediaHelper", "illegal arguments %s", item);
                return false;
            }
        }
        return true;
    }

    public boolean isMediaInProcessing(String uri) {
        return getProcessingItemByUri(uri) != null;
    }

    public boolean shouldBlockProcessingMedia(String uri)
    {
        // Blocks only when the SUPPORT_PROCESSING_OPERATE flag is off and the URI matches an item
        // still in processing.
        return !ProcessingMediaManager.SUPPORT_PROCESSING_OPERATE.get(null) && isMediaInProcessing(uri);
    }

    public boolean isBlurred(String uri) {
        ProcessingItem procesingItem = getProcessingItemByUri(uri);
        return procesingItem != null && procesingItem.isBlurred();
    }

    public ProcessingMedia getProcessingMediaByPath(String path) {
        ProcessingItem item = getProcessingItemByPath(path);
        // Items that were added through addProcessingItem as plain ProcessingItem objects are not
        // returned here.
        if (item instanceof ProcessingMedia) {
            return (ProcessingMedia) item;
        }
        return null;
    }

    public ProcessingItem getProcessingItemByPath(String path) {
        synchronized (mLock) {
            for (ProcessingItem item : mProcessingItems.values()) {
                if (TextUtils.equals(path, item.getPath())) {
                    return item;
                }
            }
        }
        return null;
    }

    public ProcessingItem getProcessingItemByUri(String uri) {
        if (TextUtils.isEmpty(uri)) return null;

        Scheme scheme = Scheme.ofUri(uri);
        // A string without a known scheme, such as a bare path, is treated as a file path and
        // wrapped as a file URI.
        if (Scheme.ofUri(uri) == Scheme.UNKNOWN) {
            scheme = Scheme.FILE;
            uri = scheme.wrap(uri);
        }

        switch (scheme) {
            case CONTENT:
                // 只有带media的才有对应ID
                if (!TextUtils.equals(Uri.parse(uri).getAuthority(), "media")) return null;
                long mediaStoreId;
                try {
                    // Any parse failure, such as a last segment that is not a number, is logged
                    // and gives null rather than throwing.
                    mediaStoreId = ContentUris.parseId(Uri.parse(uri));
                } catch (Exception e) {
                    DefaultLogger.w("ProcessingMediaHelper", "Illegal Uri format: %s", uri);
                    DefaultLogger.w("ProcessingMediaHelper", e);
                    return null;
                }

                synchronized (ProcessingMediaHelper.mLock) {
                    return mProcessingItems.get(mediaStoreId);
                }
            case FILE:
                return getProcessingItemByPath(uri.substring(7));
            default:
                return null;
        }
    }

    public List<ProcessingMedia> refreshProcessingMedias() {
        List<ProcessingMedia> data = mRateLimiter.get();
        // 有处理中的媒体时自动注册监听
        if (data != null && data.size() > 0) {
            registerListener(mInnerListener);
        }
        return data;
    }

    public List<Long> getProcessingMediaIds() {
        // Goes through the rate limiter, so the list may come from a fresh query; unlike
        // refreshProcessingMedias it never starts polling.
        return mRateLimiter.get().stream().map((ProcessingMedia media) -> {
            return media.getMediaStoreId();
        }).collect(Collectors.toList());
    }

    public List<String> getProcessingMediaPaths() {
        return mRateLimiter.get().stream().map((ProcessingMedia media) -> {
            return media.getPath();
        }).collect(Collectors.toList());
    }

    public ProcessingMediaHelper(Context context) {
        mContext = context;
        // The observer runs on the main handler but only posts an update with no delay, so the
        // query itself happens on the work handler.
        mObserver = new ContentObserver(ThreadManager.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                startSchedulerDelay(0);
            }
        };

    }

    public final void startScheduler() {
        mContext.getContentResolver().registerContentObserver(PhotosOemApi.getQueryProcessingUri(mContext), true, mObserver);
        startSchedulerDelay(100);
    }

    public final void startSchedulerDelay(long delay) {
        // Removing first means repeated calls leave only one pending update, timed by the most
        // recent delay.
        ThreadManager.getWorkHandler().removeCallbacks(mUpdateRunnable);
        ThreadManager.getWorkHandler().postDelayed(mUpdateRunnable, delay);
    }

    public final void endScheduler() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        ThreadManager.getWorkHandler().removeCallbacks(mUpdateRunnable);
    }

    public final void notifyListener() {
        // Outside listeners run on the main thread; the inner listener is skipped here because it
        // is called directly below, on the current thread.
        ThreadManager.runOnMainThread(() -> {
            for (UpdateListener listener : mListeners) {
                if (!listener.equals(mInnerListener)) {
                    listener.onUpdate();
                }
            }
        });
        mInnerListener.onUpdate();
    }

    public final List<ProcessingMedia> update() {
        // The query runs outside the lock; the map is then replaced as a whole, so readers never
        // see a half-filled map, and items with a repeated ID keep the last one.
        List<ProcessingMedia> items = ProcessingMediaManager.queryProcessingMedias();
        synchronized (mLock) {
            DefaultLogger.d("REEDIT_TAG", "update processing items");
            mProcessingItems.clear();
            for (ProcessingMedia item : items) {
                mProcessingItems.put(item.getMediaStoreId(), item);
            }
        }
        return items;
    }

    public interface UpdateListener {
        public void onUpdate();
    }
}
