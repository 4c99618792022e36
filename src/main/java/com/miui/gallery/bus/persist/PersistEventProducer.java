/*
 * Turns SQL change notifications on the cloud and album tables into persist events and hands
 * events to the dispatcher, which queues them per module. A single shared instance registers
 * itself as the SQL listener when it is constructed. Notifications go through PersistEventFactory,
 * while callers and queue handlers pass ready-made event lists straight to onPersistEventsInsert.
 * Follow-up events that module observers return re-enter through that same method.
 */
package com.miui.gallery.bus.persist;

import com.miui.gallery.bus.event.dao.PersistEventFactory;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.db.sqlite3.SqlParserManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class PersistEventProducer implements SqlParserManager.SqlNotifyListener {
    private static final String TAG = "PersistEventProducer";
    public static final PersistEventProducer S_INSTANCE = new PersistEventProducer();
    public final PersistEventDispatcher mPersistEventDispatcher = new PersistEventDispatcher();
    /**
     * A fair lock, so threads blocked in insertPersistEvents get it in arrival order; only that
     * method takes it.
     */
    public final ReentrantLock mLock = new ReentrantLock(true);

    public PersistEventProducer() {
        Set<String> updateColumnSet = new HashSet<>();
        updateColumnSet.add("localFlag");
        updateColumnSet.add("localGroupId");
        updateColumnSet.add("serverStatus");
        updateColumnSet.add("localFile");
        updateColumnSet.add("thumbnailFile");
        updateColumnSet.add("microthumbfile");

        // Only changes to these six cloud columns, or to the album table, are reported, and each
        // notification names _id as the row key column.
        new SqlParserManager.Register()
                .onTableAndColumnSet("cloud", updateColumnSet)
                .onTableAndColumnSet("album", Collections.emptySet())
                .onNotifyTriggerIdColumn("_id")
                .onSqlNotifyListener(this)
                .register();

    }

    public static PersistEventProducer getInstance() {
        return S_INSTANCE;
    }

    public void onPersistEventsInsert(List<IPersistEvent> persistEventList) {
        // Lists that BaseMiscUtil.isValid rejects are ignored; each remaining event is dispatched
        // in list order.
        if (!BaseMiscUtil.isValid(persistEventList)) {
            return;
        }
        for (IPersistEvent persistEvent : persistEventList) {
            mPersistEventDispatcher.dispatchPersistEvent(persistEvent);
        }
    }

    public void insertPersistEvents(List<IPersistEvent> persistEventList) {
        mLock.lock();
        try {
            onPersistEventsInsert(persistEventList);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "insertPersistEvents fail => %s", e.getMessage());
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onSqlNotify(SqlParserManager.ChunkSQLNotify chunkSQLNotify) {
        onDatabaseNotify(chunkSQLNotify);
        DefaultLogger.d(TAG, "onSqlNotify => %s", chunkSQLNotify);
    }

    public final void onDatabaseNotify(SqlParserManager.ChunkSQLNotify chunkSQLNotify) {
        DefaultLogger.d(TAG, "onDatabaseNotify => %s", chunkSQLNotify);
        // 判断chunkSQLNotify是否为空
        if (chunkSQLNotify == null) {
            return;
        }

        //根据 SqlNotify 填充 PersistEvent
        IPersistEvent event = PersistEventFactory.createBySqlNotify(chunkSQLNotify);
        if (event == null) {
            DefaultLogger.i(TAG, "onDatabaseNotify => invalidate sqlNotify");
            return;
        }

        List<IPersistEvent> persistEventList = new ArrayList<>();
        persistEventList.add(event);
        onPersistEventsInsert(persistEventList);
    }
}
