/*
 * Keeps objects in memory under string keys in one shared instance reached through getInstance.
 */
package com.miui.gallery.util;

import java.util.HashMap;
import java.util.Map;

/**
 * GalleryMemoryCacheHelper is used to store some data in memory, keyed by string.
 */
public class GalleryMemoryCacheHelper {
    public Map<String, Object> mCache = new HashMap<>();

    /**
     * The holder class builds the instance on the first call to getInstance.
     */
    public static class SingletonHolder {
        public static final GalleryMemoryCacheHelper INSTANCE =
                new GalleryMemoryCacheHelper();
    }

    public static GalleryMemoryCacheHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void save(String key, Object object) {
        mCache.put(key, object);
    }

    /**
     * Hands back the stored object and drops it from the map, or returns null if nothing is stored
     * under the key.
     */
    public synchronized Object remove(String key) {
        return mCache.remove(key);
    }
}
