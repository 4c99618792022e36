/*
 * Stores and fetches image bytes in a BlobCache picked by the subclass, keyed by a CRC64 of a
 * "path+type" string. Each stored record starts with the full key bytes and an 8-byte timestamp
 * from getCacheTimeByUserKey. On read, the key bytes catch two keys that share a CRC, and the
 * timestamp catches entries whose time has drifted from the current one. Subclasses supply the
 * cache, the timestamp and the init and clean hooks. mLock guards every cache lookup, insert and
 * delete and both hooks, while timestamp checks and copying run outside it.
 */
package com.miui.gallery.data;

import com.miui.gallery.common.BlobCache;
import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class AbsCacheService {
    private final Object mLock = new Object();

    /**
     * Clears the caches and rebuilds them in one lock hold, so no reader sees the state between
     * the two hooks.
     */
    public final void postCleanCache() {
        synchronized (mLock) {
            doCleanCache();
            initCache();
        }
    }

    protected abstract void doCleanCache();

    /**
     * doInitCache runs here, inside the super constructor, before any subclass field initializer
     * or constructor body has run.
     */
    public AbsCacheService() {
        initCache();
    }

    public final void initCache() {
        synchronized (mLock) {
            doInitCache();
        }
    }

    protected abstract void doInitCache();

    /**
     * Returns only the image bytes, without the key and timestamp header. It returns null when
     * there is no cache, no record, a key mismatch, a stale or zero timestamp, or an IOException.
     */
    public final byte[] getImageData(String key, int type) {
        byte[] dataKey = makeKey(key, type);
        long keyCrc = Utils.crc64Long(dataKey);
        try {
            BlobCache cache;
            byte[] record;
            // The lock covers only picking the cache and the lookup; the record is checked after
            // the lock is released.
            synchronized (mLock) {
                cache = getCacheByUserKey(key);
                if (cache == null) {
                    return null;
                }
                record = cache.lookup(keyCrc);
            }
            if (record == null) {
                return null;
            }
            ImageData data = verifyCacheTime(cache, keyCrc, dataKey, record, key);
            if (data != null) {
                // Copies the tail after the header: with a 10-byte key, mOffset is 18, so a
                // 50-byte record yields 32 bytes. The buffer is sized exactly, so array() holds
                // just those bytes.
                ByteBuffer buffer = ByteBuffer.allocate(data.mData.length - data.mOffset);
                buffer.put(data.mData, data.mOffset, data.mData.length - data.mOffset);
                return buffer.array();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Unlike the String variant, returns the whole record with its offset instead of copying out
     * the image bytes. The cache and timestamp are picked by the per-type user key.
     */
    public final ImageData getImageData(MediaItem item, int type) {
        byte[] dataKey = makeKey(item, type);
        long keyCrc = Utils.crc64Long(dataKey);
        try {
            BlobCache cache;
            byte[] record;
            synchronized (mLock) {
                cache = getCacheByUserKey(getCacheUserKey(item, type));
                if (cache == null) {
                    return null;
                }
                record = cache.lookup(keyCrc);
            }
            if (record == null) {
                return null;
            }
            return verifyCacheTime(cache, keyCrc, dataKey, record, getCacheUserKey(item, type));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes only the type 2 and type 3 entries of each item; a null list is ignored and the
     * result is always true.
     */
    public boolean deleteMediaItemCache(ArrayList<MediaItem> items) {
        if (items != null) {
            for (MediaItem item : items) {
                deleteMediaItemCacheType(item, 2);
                deleteMediaItemCacheType(item, 3);
            }
        }
        return true;
    }

    /**
     * The cache is picked by the same per-type user key used when storing, so the delete reaches
     * the cache the entry was written to.
     */
    private void deleteMediaItemCacheType(MediaItem item, int type) {
        byte[] dataKey = makeKey(item, type);
        long keyCrc = Utils.crc64Long(dataKey);
        synchronized (mLock) {
            BlobCache cache = getCacheByUserKey(getCacheUserKey(item, type));
            if (cache != null) {
                cache.deleteKey(keyCrc);
            }
        }
    }

    // A record is laid out as key bytes, then an 8-byte timestamp, then the image data.
    private ImageData verifyCacheTime(BlobCache cache, long keyCrc, byte[] dataKey, byte[] record, String key) {
        ImageData imageData = null;
        // Key bytes that differ mean a different entry shares this CRC, so the result is null and
        // nothing is deleted.
        if (isSameKey(dataKey, record)) {
            long cacheTime = Utils.getLongFromBytes(record, dataKey.length);
            long lastModifyTime = getCacheTimeByUserKey(key);
            // A current time of 0 gives null, as a miss does, and leaves the entry in place.
            if (lastModifyTime != 0) {
                // Times more than 2000 apart mark the entry stale. It is deleted only if the key
                // still maps to the same cache, because init or clean may have swapped the cache
                // while the lock was released.
                if (Math.abs(cacheTime - lastModifyTime) > 2000) {
                    synchronized (mLock) {
                        if (getCacheByUserKey(key) == cache) {
                            cache.deleteKey(keyCrc);
                        }
                    }
                } else {
                    // The extra 8 skips the timestamp that setTimeForCache wrote after the key.
                    imageData = new ImageData(record, dataKey.length + 8);
                }
            }
        }
        return imageData;
    }

    /**
     * Builds the record as key bytes, timestamp bytes and image bytes; returns null when the
     * current time for the key is 0.
     */
    private byte[] setTimeForCache(String key, byte[] dataKey, byte[] data) {
        byte[] retData = null;
        long lastModifyTime = getCacheTimeByUserKey(key);
        if (lastModifyTime != 0) {
            byte[] timeBytes = Utils.getBytesByLong(lastModifyTime);
            ByteBuffer buffer = ByteBuffer.allocate((dataKey.length + timeBytes.length) + data.length);
            buffer.put(dataKey);
            buffer.put(timeBytes);
            buffer.put(data);
            retData = buffer.array();
        }
        return retData;
    }

    /**
     * Does nothing when the subclass gives no cache; an insert failure is only printed.
     */
    public final void putImageData(MediaItem item, int type, byte[] data) {
        synchronized (mLock) {
            BlobCache cache = getCacheByUserKey(getCacheUserKey(item, type));
            if (cache != null) {
                byte[] dataKey = makeKey(item, type);
                byte[] storeData = setTimeForCache(getCacheUserKey(item, type), dataKey, data);
                long keyCrc = Utils.crc64Long(dataKey);
                try {
                    cache.insert(keyCrc, storeData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as the item variant, but the given key picks both the cache and the timestamp.
     */
    public final void putImageData(String key, int type, byte[] data) {
        synchronized (mLock) {
            BlobCache cache = getCacheByUserKey(key);
            if (cache != null) {
                byte[] dataKey = makeKey(key, type);
                byte[] storeData = setTimeForCache(key, dataKey, data);
                long keyCrc = Utils.crc64Long(dataKey);
                try {
                    cache.insert(keyCrc, storeData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the path, a plus sign and the type: "/a/b.jpg" with type 2 gives "/a/b.jpg+2".
     */
    private static byte[] makeKey(String path, int type) {
        return GalleryUtils.getBytes(path + "+" + type);
    }

    private static byte[] makeKey(MediaItem item, int type) {
        String path = getCacheUserKey(item, type);
        return GalleryUtils.getBytes(path + "+" + type);
    }

    /**
     * Type 1 uses the item's cache user key, types 2 to 4 its small thumbnail path for that type,
     * and any other type its file path. This string also picks the cache and the timestamp.
     */
    private static String getCacheUserKey(MediaItem item, int type) {
        switch (type) {
            case 1:
                return item.getCacheUserKey();
            case 2:
            case 3:
            case 4:
                return item.getSmallThumbnailFilePathForDecode(type);
            default:
                return item.getFilePath();
        }
    }

    /**
     * True when the record begins with the key bytes; a record shorter than the key never matches.
     */
    private static boolean isSameKey(byte[] key, byte[] buffer) {
        int n = key.length;
        if (buffer.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (key[i] != buffer[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * May return null, in which case reads return null and writes and deletes do nothing.
     */
    protected abstract BlobCache getCacheByUserKey(String key);

    /**
     * A result of 0 makes reads return null.
     */
    protected abstract long getCacheTimeByUserKey(String key);

    /**
     * Pairs a cached record with the index where its image bytes begin.
     */
    public static class ImageData {
        public byte[] mData;
        public int mOffset;

        public ImageData(byte[] data, int offset) {
            this.mData = data;
            this.mOffset = offset;
        }
    }
}
