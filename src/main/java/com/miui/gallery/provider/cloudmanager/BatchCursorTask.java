package com.miui.gallery.provider.cloudmanager;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cloud manager task on many items, run in batches: per batch it queries the items' rows
 * ({@link #queryCursor}), maps each key to its row ({@link #verifyBatch}) and executes the batch
 * ({@link #executeBatch}). Each key's result is the key on success or a negative error code (-102:
 * no row). Written from its subclasses (the trash's purge and recovery batches).
 *
 * @param <K> the items' key, read from column 0 of the batch's cursor
 */
public abstract class BatchCursorTask<K> {
    private static final String TAG = "BatchCursorTask";
    /** The result of a key that has no row. */
    public static final long RESULT_NOT_FOUND = -102L;

    public final Context mContext;
    public final Bundle mExtra;
    public final K[] mKeys;

    public BatchCursorTask(Context context, Bundle extra, K[] keys) {
        mContext = context;
        mExtra = extra == null ? new Bundle() : extra;
        mKeys = keys;
    }

    /** Keys per batch. */
    public int getBatchSize() {
        return 100;
    }

    /**
     * Runs every batch.
     *
     * @return each key's result, in the keys' order
     */
    public long[] run(SupportSQLiteDatabase db, MediaManager mediaManager) throws Exception {
        long[] results = new long[mKeys == null ? 0 : mKeys.length];
        for (int start = 0; start < results.length; start += getBatchSize()) {
            int end = Math.min(results.length, start + getBatchSize());
            K[] keys = Arrays.copyOfRange(mKeys, start, end);
            BatchOperationData<K> data = genBatchOperationData(keys);
            data.cursor = queryCursor(db, keys);
            try {
                verifyBatch(db, mediaManager, mExtra, data);
                executeBatch(db, mediaManager, mExtra, data);
            } finally {
                if (data.cursor != null) {
                    data.cursor.close();
                }
            }
            for (int i = start; i < end; i++) {
                BatchItemData item = data.keyItemDataMap.get(mKeys[i]);
                results[i] = item == null ? RESULT_NOT_FOUND : item.result;
            }
        }
        DefaultLogger.d(TAG, "%s ran %d items", getClass().getSimpleName(), results.length);
        return results;
    }

    /** The batch's rows, with each item's key in column 0. */
    public abstract Cursor queryCursor(SupportSQLiteDatabase db, K[] keys);

    public BatchOperationData<K> genBatchOperationData(K[] keys) {
        return new BatchOperationData<>(keys);
    }

    /**
     * Maps each key of the batch that has a row to that row ({@link BatchItemData#cursorIndex}),
     * with the key as its result so far. Subclasses check their items after this.
     */
    public void verifyBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle extra,
            BatchOperationData<K> data) {
        if (data.cursor == null || !data.cursor.moveToFirst()) {
            return;
        }
        Map<String, K> keyByText = new LinkedHashMap<>();
        for (K key : data.keys) {
            keyByText.put(String.valueOf(key), key);
        }
        do {
            K key = keyByText.get(data.cursor.getString(0));
            if (key != null && !data.keyItemDataMap.containsKey(key)) {
                BatchItemData item = new BatchItemData(data.cursor.getPosition());
                item.result = key instanceof Number ? ((Number) key).longValue() : data.cursor.getPosition();
                data.keyItemDataMap.put(key, item);
            }
        } while (data.cursor.moveToNext());
    }

    public abstract void executeBatch(SupportSQLiteDatabase db, MediaManager mediaManager, Bundle extra,
            BatchOperationData<K> data) throws Exception;

    /** One batch: its keys, their rows and each found key's item. */
    public static class BatchOperationData<K> {
        public final K[] keys;
        public Cursor cursor;
        public final Map<K, BatchItemData> keyItemDataMap;

        public BatchOperationData(K[] keys) {
            this.keys = keys;
            this.keyItemDataMap = new LinkedHashMap<>(keys.length);
        }
    }

    /** A found item: its row in the batch's cursor and its result. */
    public static class BatchItemData {
        public final int cursorIndex;
        public long result;

        public BatchItemData(int cursorIndex) {
            this.cursorIndex = cursorIndex;
        }
    }
}
