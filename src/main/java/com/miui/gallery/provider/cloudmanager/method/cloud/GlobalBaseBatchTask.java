/*
 * Walks the task's item list in consecutive sublists of at most getBatchSize() items and passes
 * each to executeBatch in order, then calls postProcess once after the last batch. Any exception
 * is passed to trackException and rethrown, so postProcess is skipped on failure.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;
import java.util.Map;

/**
 * Task that processes its list of items in batches of {@link #getBatchSize()}.
 *
 * @param <T> type of a single item in the list
 */

public abstract class GlobalBaseBatchTask<T> extends GlobalBaseTask<List<T>> {
    public GlobalBaseBatchTask(Context context, List<T> item, Map<Long, Long> idMap) {
        super(context, item, idMap);
    }

    @Override
    public final void executeItem(SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, List<T> item) throws Exception {
        DefaultLogger.d("GlobalBaseBatchTask", "%s executeItem is running", this.toString());
        try {
            int offset = 0;
            // Iterates mItem, not the item parameter; e.g. 250 items with the default size give
            // batches of 100, 100 and 50. executeBatch receives subList views backed by mItem.
            while (offset < mItem.size()) {
                int batchSize = Math.min(mItem.size() - offset, getBatchSize());
                executeBatch(writableDatabase, mediaManager, mItem.subList(offset, offset + batchSize));
                offset += batchSize;
            }
            postProcess();
        } catch (Exception e) {
            trackException(e);
            throw e;
        } finally {
            DefaultLogger.d("GlobalBaseBatchTask", "%s executeItem finish", this.toString());
        }
    }

    /**
     * Overrides must return a positive value, because with zero the offset never advances.
     */
    public int getBatchSize() {
        return 100;
    }

    public abstract void executeBatch(SupportSQLiteDatabase writableDatabase, MediaManager mediaManager, List<T> list) throws Exception;

    public void postProcess() {

    }
}
