/*
 * Caches Typeface objects by grade and weight, split across four maps by the bold and italic
 * flags, plus one separate table for non-bold fonts whose grade equals their weight. cacheFont
 * sends each font to exactly one of these tables, and getCachedFont follows the same route to read
 * it back. isFontCached checks a face by identity. Every public method is synchronized on the
 * instance, and the private helpers run only from inside them. After each insert, a style map with
 * more than mMaxCount grades loses the grade with the oldest insert time.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.util.SparseArray;

class FontCache {
    /**
     * Style maps are keyed by grade, and each CacheItem inside holds fonts keyed by weight;
     * getCacheMap picks one of the four.
     */
    final SparseArray<CacheItem> mCacheMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheBoldMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheItalicMap = new SparseArray<>();
    final SparseArray<CacheItem> mCacheBoldItalicMap = new SparseArray<>();
    /**
     * Holds the grade-equals-weight, non-bold fonts under the key (grade << 1) | italic, so grade
     * 4 italic gives 9. Eviction never trims it; only clear() empties it.
     */
    final CacheItem mCacheWeightItem = new CacheItem();
    final int mMaxCount;

    static class CacheItem {
        SparseArray<Typeface> tfArray = new SparseArray<>();
        /**
         * Only cacheFont sets this, so reads through getCachedFont do not make an entry look
         * recent.
         */
        long lastAccessTime;
    }

    public FontCache(int maxCount) {
        mMaxCount = maxCount;
    }

    /**
     * Compares by reference. It searches only the style map chosen by the face's own bold and
     * italic flags, plus mCacheWeightItem, so a face cached under different flags is reported as
     * not cached.
     */
    public synchronized boolean isFontCached(Typeface typeface) {
        SparseArray<CacheItem> cacheMap = getCacheMap(typeface.isBold(), typeface.isItalic());
        for (int i = cacheMap.size() - 1; i >= 0; --i) {
            final int grade = cacheMap.keyAt(i);
            CacheItem item = cacheMap.get(grade);
            for (int j = item.tfArray.size() - 1; j >= 0; --j) {
                final int weight = item.tfArray.keyAt(j);
                Typeface tf = item.tfArray.get(weight);
                if (typeface == tf) {
                    return true;
                }
            }
        }

        for (int i = mCacheWeightItem.tfArray.size() - 1; i >= 0; --i) {
            final int weight = mCacheWeightItem.tfArray.keyAt(i);
            Typeface tf = mCacheWeightItem.tfArray.get(weight);
            if (typeface == tf) {
                return true;
            }
        }

        return false;
    }

    public synchronized Typeface getCachedFont(int grade, boolean isBold, boolean isItalic, int weight) {
        // Uses the same routing rule as cacheFont: a non-bold request whose grade equals its
        // weight is served from mCacheWeightItem first, and a miss falls through to the style map.
        if (grade == weight && !isBold) {
            // key combines the grade with the italic flag in the lowest bit
            final int w = (grade << 1);
            final int style = w | (isItalic ? 1 : 0);
            Typeface tf = mCacheWeightItem.tfArray.get(style);
            if (tf != null) {
                return tf;
            }
        }

        SparseArray<CacheItem> cacheMap = getCacheMap(isBold, isItalic);
        CacheItem item = cacheMap.get(grade);
        // Null when the grade has no entry or has no font at this weight.
        return item == null ? null : item.tfArray.get(weight);
    }

    public synchronized void cacheFont(Typeface font, int size, int grade, boolean isBold, boolean isItalic, int weight) {
        if (grade == weight && !isBold) {
            // key combines the grade with the italic flag in the lowest bit
            final int w = (grade << 1);
            final int style = w | (isItalic ? 1 : 0);
            mCacheWeightItem.tfArray.put(style, font);
            // Returning here keeps these fonts out of the style maps and skips the timestamp and
            // eviction steps.
            return;
        }
        SparseArray<CacheItem> cacheMap = getCacheMap(isBold, isItalic);
        CacheItem item = cacheMap.get(grade);
        if (item == null) {
            item = new CacheItem();
            cacheMap.put(grade, item);
        }
        item.tfArray.put(weight, font);
        // The time is set before eviction, so the grade just written is the newest entry and the
        // least likely to be removed.
        item.lastAccessTime = System.currentTimeMillis();
        removeOldestItemIfTooManyCached(cacheMap);
    }

    private SparseArray<CacheItem> getCacheMap(boolean isBold, boolean isItalic) {
        SparseArray<CacheItem> cacheMap;
        if (isBold && isItalic) {
            cacheMap = mCacheBoldItalicMap;
        } else if (isBold) {
            cacheMap = mCacheBoldMap;
        } else if (isItalic) {
            cacheMap = mCacheItalicMap;
        } else {
            cacheMap = mCacheMap;
        }
        return cacheMap;
    }

    private String getStringKey(String[] familyNames) {
        String key = familyNames[0];
        if (key.equals("miui") || key.equals("mipro-regular")) {
            key = "mipro";
        }
        return key;
    }

    public synchronized void clear() {
        mCacheMap.clear();
        mCacheBoldMap.clear();
        mCacheItalicMap.clear();
        mCacheBoldItalicMap.clear();
        mCacheWeightItem.tfArray.clear();
    }

    /**
     * Removes at most one grade per call, which is enough because each insert adds at most one
     * grade. Ties on the smallest time go to the first one found while walking from the highest
     * key down.
     */
    private void removeOldestItemIfTooManyCached(SparseArray<CacheItem> cacheMap) {
        if (cacheMap.size() > mMaxCount) {
            long minTime = Long.MAX_VALUE;
            int index = 400;
            for (int i = cacheMap.size() - 1; i >= 0; --i) {
                final int key = cacheMap.keyAt(i);
                CacheItem item = cacheMap.get(key);
                if (item.lastAccessTime < minTime) {
                    minTime = item.lastAccessTime;
                    index = key;
                }
            }
            cacheMap.remove(index);
        }
    }
}
