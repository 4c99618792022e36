/*
 * Supplies constant sizing values for album caching: 64 album-cover cache entries, 40 albums to
 * show and 120 album cache entries. Each getter returns a literal.
 */
package com.miui.gallery.common;

public class CachePolicy {
    /**
     * Hit and search counters, each set to zero when the class loads.
     */
    private static int mAlbumCacheHitCount;
    private static int mAlbumCacheSearchCount;
    private static int mAlbumCoverCacheHitCount;
    private static int mAlbumCoverCacheSearchCount;

    static {
        mAlbumCoverCacheHitCount = 0;
        mAlbumCoverCacheSearchCount = 0;
        mAlbumCacheHitCount = 0;
        mAlbumCacheSearchCount = 0;
    }

    public static int getAlbumCoverCacheSize() {
        return 64;
    }

    public static void increaseAlbumCoverCacheHit() {
    }

    public static void increaseAlbumCoverCacheSearch() {
    }

    public static int getAlbumShowSize() {
        return 40;
    }

    public static int getAlbumCacheSize() {
        return 120;
    }

    public static void increaseAlbumCacheHit() {
    }

    public static void increaseAlbumCacheSearch() {
    }
}
