/*
 * Maintains one ConcurrentSkipListMultimap per column in sIndexs, mapping the lowercased string of
 * an item's column value to the item. The constructor creates the maps via the factory, init
 * bulk-loads a list, and insert and delete update single items. getInstance returns one shared
 * instance.
 */
package com.miui.gallery.provider.filter;

import com.miui.gallery.provider.cache.CacheItem;
import com.miui.gallery.provider.cache.ConcurrentSkipListMultimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryIndexManager<T extends CacheItem> {
    public static class SingletonHolder {
        public static final QueryIndexManager INSTANCE = new QueryIndexManager();
    }

    // 需要建立查询索引的列
    public static final int[] sIndexs = new int[] {
        0,
        7
    };

    public static class QueryIndexFactory<T> {
        public ConcurrentSkipListMultimap<String, T> build(int index) {
            return new ConcurrentSkipListMultimap<String, T>();
        }
    }

    public QueryIndexFactory<T> mFactory = new QueryIndexFactory<T>();

    public final Map<Integer, ConcurrentSkipListMultimap<String, T>> mIndexes = new HashMap<>();

    public static QueryIndexManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public QueryIndexManager() {
        for (int index : sIndexs) {
            // Maps exist only for sIndexs columns, so getQueryIndex returns null for any other
            // column.
            mIndexes.put(index, mFactory.build(index));
        }
    }

    // 获取指定列的查询索引
    public ConcurrentSkipListMultimap<String, T> getQueryIndex(int index) {
        return mIndexes.get(index);
    }

    public void init(List<T> invisibleCacheItems) {
        for (T c : invisibleCacheItems) {
            for (int index : sIndexs) {
                // Each indexed column value must be non-null, or toString throws.
                mIndexes.get(index).put(c.get(index, true).toString().toLowerCase(), c);
            }
        }
    }

    public void insert(T cache) {
        for (int index : sIndexs) {
            mIndexes.get(index).put(cache.get(index, true).toString().toLowerCase(), cache);
        }
    }

    public void delete(T cache) {
        for (int index : sIndexs) {
            // The key is recomputed here, so an item must keep the column values it was inserted
            // with to be removed.
            mIndexes.get(index).remove(cache.get(index, true).toString().toLowerCase(), cache);
        }
    }

}
