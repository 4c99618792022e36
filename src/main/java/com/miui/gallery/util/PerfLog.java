/*
 * Records timestamped performance events into a new SQLite file under /sdcard/perf_log for each
 * run. Callers get an ILogEntry from createLogEntry and call event on it. A live entry puts a
 * LogData on a concurrent queue, and a writer thread started in the private constructor empties
 * that queue every 500 ms, writing each batch in one transaction. The holder's instance is null,
 * so createLogEntry returns the shared entry whose isValid is false and whose event methods do
 * nothing.
 */
package com.miui.gallery.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PerfLog {
    private static class SingletonHolder {
        /**
         * createLogEntry reads this field and, finding null, returns the no-op StaticLogEntry
         * instead of building a LogEntry.
         */
        public static final PerfLog Instance = null;
    }

    /**
     * Used only by the writer thread to format each event's millisecond stamp for the time column,
     * so the formatter is never shared between threads.
     */
    private final SimpleDateFormat mTimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Passes events from saveEvent, called on any thread, to the single writer thread without
     * further locking.
     */
    private final Queue<LogData> mLogDataQueue = new ConcurrentLinkedQueue<LogData>();
    private final SQLiteDatabase mDb;

    /**
     * One queued event. time is captured when saveEvent runs, not when the row is written, so the
     * up to 500 ms batching delay does not shift stamps.
     */
    private static class LogData {
        public final String name;
        public final String key;
        public final long time;
        public final String type;
        public final String event;

        public LogData(String name, String key, long time, String type, String event) {
            this.name = name;
            this.key = key;
            this.time = time;
            this.type = type;
            this.event = event;
        }
    }

    /**
     * Entry used when no PerfLog exists: isValid reports false and both event methods record
     * nothing.
     */
    private static class StaticLogEntry implements ILogEntry {
        public interface SingletonHolder {
            public static final StaticLogEntry Instance = new StaticLogEntry();
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public void event(String event) {
        }

        @Override
        public void event(String type, String event) {
        }
    }

    /**
     * A non-static inner class, so event can call the owning PerfLog's saveEvent with the name,
     * key and default type fixed at creation.
     */
    private class LogEntry implements ILogEntry {
        public final String name;
        public final String key;
        public final String type;

        public LogEntry(String name, String key, String type) {
            this.name = name;
            // A null key becomes "" and a null type becomes "normal", so these two columns are
            // never null from an entry's defaults.
            this.key = key != null ? key : "";
            this.type = type != null ? type : "normal";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void event(String event) {
            saveEvent(name, key, type, event);
        }

        @Override
        public void event(String type, String event) {
            // A null per-call type falls back to the entry's type: an entry of type "normal" that
            // calls event(null, "load") stores type "normal".
            saveEvent(name, key, type != null ? type : this.type, event);
        }
    }

    public interface ILogEntry {
        public boolean isValid();

        public void event(String event);

        public void event(String type, String event);
    }

    private PerfLog() {
        new Thread() {
            @Override
            public void run() {
                Date date = new Date();
                LogData log;
                for (; ; ) {
                    try {
                        // Interruption is swallowed, so the loop never ends. Waking every 500 ms
                        // lets a whole batch share one transaction instead of one transaction per
                        // row.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    mDb.beginTransaction();
                    try {
                        // Polls until the queue is empty, so events added while the drain is
                        // running are written in this same batch.
                        while ((log = mLogDataQueue.poll()) != null) {
                            date.setTime(log.time);
                            execSQL("INSERT INTO events (name, key, time, type, event) VALUES (?, ?, ?, ?, ?);", log.name, log.key,
                                    mTimeFmt.format(date), log.type, log.event);
                        }
                        mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                }
            }
        }.start();

        File dbDir = new File("/sdcard/perf_log");
        if (dbDir.isDirectory() || dbDir.mkdirs()) {
            // The name has one-second resolution, so two runs in the same second share a file. The
            // older file is deleted so that CREATE TABLE, which has no IF NOT EXISTS, does not
            // meet an existing table.
            String time = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
            File dbFile = new File("/sdcard/perf_log/" + time + ".db");
            if (dbFile.exists()) {
                dbFile.delete();
            }
            mDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            mDb.execSQL("CREATE TABLE events ("
                    + "   name TEXT,"
                    + "   key TEXT,"
                    + "   time TIMESTAMP,"
                    + "   type TEXT,"
                    + "   event TEXT"
                    + ");\n");
        } else {
            throw new RuntimeException("create db in /sdcard/perf_log failed");
        }
    }

    /**
     * Uses the plain execSQL overload when there are no arguments, otherwise binds args to the ?
     * placeholders in order.
     */
    private void execSQL(String sql, Object... args) {
        if (args == null || args.length == 0) {
            mDb.execSQL(sql);
        } else {
            mDb.execSQL(sql, args);
        }
    }

    /**
     * Only enqueues the event; the row reaches the database after the writer's next wake-up.
     */
    public void saveEvent(String name, String key, String type, String event) {
        mLogDataQueue.add(new LogData(name, key, System.currentTimeMillis(), type, event));
    }

    public static ILogEntry createLogEntry(String name, String key) {
        return createLogEntry(name, key, null);
    }

    /**
     * A null type is passed through, and LogEntry turns it into "normal".
     */
    public static ILogEntry createLogEntry(String name, String key, String type) {
        PerfLog log = SingletonHolder.Instance;
        return log != null ? log.new LogEntry(name, key, type) : StaticLogEntry.SingletonHolder.Instance;
    }
}
