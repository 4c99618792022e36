package com.miui.gallery.db.sqlite3;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.bus.persist.PersistEventProducer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The changes of a thread (token) that SqlParserManager hands on: at once outside a transaction, at its success inside. */
@RunWith(RobolectricTestRunner.class)
public class SqlParserManagerTest {

    @Test
    public void aRolledBackTransactionsChangesAreDropped() throws Exception {
        // The producer watches the album table and is the listener that the test stands in for.
        PersistEventProducer producer = PersistEventProducer.getInstance();
        SqlParserManager manager = SqlParserManager.INSTANCE;
        List<Long> heard = new CopyOnWriteArrayList<>();
        manager.registerNotifyListener(notify -> heard.addAll(notify.getActionsIds()));
        try {
            manager.beginTransaction(-51);
            manager.parserInsert(-51, 7L, "album");
            manager.endTransaction(-51);
            manager.parserInsert(-51, 8L, "album");
            manager.beginTransaction(-51);
            manager.parserInsert(-51, 9L, "album");
            manager.successTransaction(-51);
            Field executor = SqlParserManager.class.getDeclaredField("mSingleExecutor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
        } finally {
            manager.registerNotifyListener(producer);
        }
        assertEquals(Arrays.asList(8L, 9L), heard);
    }
}
