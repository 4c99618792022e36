package com.miui.gallery.common;

/** The old GL core's memory cache: the platform LRU cache, sized in entries. */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
