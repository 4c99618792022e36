/*
 * Keeps transition bitmaps in one lazily created, process-wide LRU map keyed by string. Capacity
 * is an entry count, since sizeOf is not overridden, and is never below 150.
 */
package com.miui.gallery.widget.recyclerview.transition;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.miui.gallery.Config.MultiImageConfig;
import com.miui.gallery.ui.pictures.PictureViewMode;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * An in-memory cache to keep transition bitmap.
 */
public class TransitionBitmapCache {

    private static final String TAG = "TransitionBitmapCache";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    public static volatile TransitionBitmapCache instance;

    /**
     * Runs during construction, before mCache is built on the next line, which depends on this
     * order.
     */
    public final int mCacheSize = Math.max(getViewModeSize(), 150);
    public final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(mCacheSize);

    public static TransitionBitmapCache getInstance() {
        if (instance == null) {
            synchronized (TransitionBitmapCache.class) {
                if (instance == null) {
                    instance = new TransitionBitmapCache();
                }
            }
        }
        return instance;
    }

    public final int getViewModeSize() {
        if (!MultiImageConfig.SUPPORT_MULTI_IMAGE_CACHE) {
            return 150;
        }
        final PictureViewMode viewMode = PictureViewMode.TINY_THUMB;
        // For example, span 8 and 2 lines give 8*2*6+16 = 112, which mCacheSize then raises to
        // 150.
        return (viewMode.getSpan() * viewMode.getAggregatedLines() * 6) + (2 * 8);
    }

    public void addToCache(String key, Bitmap bitmap) {
        // An existing key is overwritten, and the least recently used entry is dropped once
        // capacity is exceeded.
        mCache.put(key, bitmap);
    }

    public Bitmap getCache(String key) {
        // Direct retrieve, not remove.
        return mCache.get(key);
    }

    public void clearCache() {
        mCache.evictAll();
        DefaultLogger.d(TAG, "clearCache");
    }
}
