/*
 * Keeps one process-wide LRU cache of bitmaps keyed by file path, sized by CachePolicy's
 * album-cover cache size. A lookup returns null on a miss. Every search is reported to
 * CachePolicy, each hit as well, and the cache size is logged.
 */
package com.miui.gallery.common;

import android.graphics.Bitmap;

public class GalleryCacheManager {
    private static GalleryCacheManager mInstance;
    private LruCache<String, Bitmap> mLruCache = new LruCache<>(CachePolicy.getAlbumCoverCacheSize());

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized GalleryCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new GalleryCacheManager();
        }
        return mInstance;
    }

    public void insertBitmap(String filePath, Bitmap bitmap) {
        this.mLruCache.put(filePath, bitmap);
        Log.decodeCacheLog("CachePolicy", "GalleryCacheManager", "insertBitmap", this.mLruCache.size());
    }

    public Bitmap getCacheBitmap(String filePath) {
        Bitmap ret = this.mLruCache.get(filePath);
        if (ret != null) {
            CachePolicy.increaseAlbumCoverCacheHit();
        }
        CachePolicy.increaseAlbumCoverCacheSearch();
        Log.decodeCacheHitRateLog("CachePolicy", "GalleryCacheManager", "getCacheBitmap", this.mLruCache.size());
        return ret;
    }
}
