/*
 * Keeps one SQLite helper for the journal database, built from the application context when the
 * companion object first loads. Construction runs initDB, which opens the writable connection,
 * creates four tables if absent and then opens the readable connection. All other methods go
 * through those two fields. Card inserts also stamp the LOG table, and queryCardData reads cards
 * on a background thread and passes type-1 results to JournalDBEntity.
 */
package com.miui.gallery.journal.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.journal.dbEntity.JournalDBEntity

class JournalDBHelper(context: Context) :
    SQLiteOpenHelper(context, "journal.db", null, 1) {
    companion object {
        val self: JournalDBHelper

        init {
            val mApplicationContext= GalleryApp.sGetAndroidContext()
            self = JournalDBHelper(mApplicationContext)
        }

        fun getInstance(): JournalDBHelper {
            return self
        }
    }

    /**
     * Set only at the end of initDB. insertCard and updateCard rerun initDB while it is false, but
     * other methods assume the lateinit connections already exist.
     */
    var hasInitialized = false
    lateinit var readableDB: SQLiteDatabase
    lateinit var writableDB: SQLiteDatabase
    val TAG = "JournalDBHelper"
    val mApplicationContext: Context = GalleryApp.sGetAndroidContext()

    init {
        initDB()
    }

    /**
     * Left empty because initDB creates every table with IF NOT EXISTS on each construction.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Inserts a row when getLogLastGenerateTime reports -1; otherwise it overwrites the row with
     * _id 1.
     */
    fun updateLogLastGenerateTime(time: Long) {
        if (getLogLastGenerateTime() == -1L) {
            writableDB.insert("LOG", null, ContentValues().apply {
                put("dateGenerated", time)
            })
        } else {
            writableDB.update("LOG", ContentValues().apply {
                put("dateGenerated", time)
            }, "_id = 1", null)
        }
    }

    /**
     * Returns dateGenerated from the last row the query yields, or -1 when LOG is empty. The query
     * sets no order, so "last" means cursor order.
     */
    fun getLogLastGenerateTime(): Long {
        val c = readableDB.query(
            "LOG",
            arrayOf("dateGenerated"),
            null, null, null, null, null
        )
        if (c.count == 0) {
            c.close()
            return -1
        }
        c.moveToLast()
        val tmp = c.getLong(0)
        c.close()
        return tmp
    }

    /**
     * After the insert it stamps LOG with the current time, so the log time follows the newest
     * card insert.
     */
    fun insertCard(contentValue: ContentValues) {
        if (!hasInitialized) {
            initDB()
        }
        Log.d(TAG, "insertCard: $contentValue")
        writableDB.insert("Card", null, contentValue)
        updateLogLastGenerateTime(System.currentTimeMillis())
    }

    fun updateCard(id: Int, contentValue: ContentValues) {
        if (!hasInitialized) {
            initDB()
        }
        Log.d(TAG, "update Card: $contentValue")
        writableDB.update("Card", contentValue, "_id = ?", arrayOf("$id"))
    }

    /**
     * The caller gets the open cursor and must close it. dateCreated and coordinates are not
     * selected.
     */
    fun getCardByID(id: Int): Cursor {
        return readableDB.query(
            "Card",
            arrayOf(
                "_id", "type", "title", "summary", "location", "date",
                "contents", "dateFinished", "isFavorite"
            ),
            "_id = ?", arrayOf("$id"), null, null, null
        )
    }

    fun removeCardById(id: Int) {
        writableDB.delete("Card", "_id = ?", arrayOf("$id"))
    }

    // Opens the databases and creates the tables if they don't exist yet.
    fun initDB() {
        Log.d(TAG, "JournalDBHelper init")
        writableDB = writableDatabase
        writableDB.execSQL(
            "CREATE TABLE IF NOT EXISTS Card (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "type INTEGER, title TEXT, summary TEXT, location TEXT, date LONG, " +
                    "contents TEXT, dateCreated LONG, dateFinished LONG, isFavorite INTEGER DEFAULT 0," +
                    " coordinates TEXT)"
        )

        writableDB.execSQL(
            "CREATE TABLE IF NOT EXISTS LOG (_id INTEGER PRIMARY KEY " +
                    "AUTOINCREMENT, dateGenerated LONG)"
        )

        writableDB.execSQL(
            "CREATE TABLE IF NOT EXISTS ResidencePlaces (_id INTEGER PRIMARY KEY" +
                    " AUTOINCREMENT, GPSLatitude DOUBLE, GPSLongitude DOUBLE, Location TEXT, " +
                    "record TEXT)"
        )

        writableDB.execSQL(
            "CREATE TABLE IF NOT EXISTS UnknownPlaces (_id INTEGER PRIMARY KEY" +
                    " AUTOINCREMENT, GPSLatitude DOUBLE, GPSLongitude DOUBLE, Location TEXT, " +
                    "record TEXT)"
        )
        // hasInitialized is set after this, so an exception in any step above leaves it false.
        readableDB = readableDatabase
        hasInitialized = true
    }

    /**
     * Type 1 selects unfinished cards (dateFinished = -1), type 2 selects favorites and any other
     * type selects all cards. At most three rows are read in ascending _id order on a new thread,
     * so the method returns before the query runs.
     */
    fun queryCardData(type: Int) {
        val condition = when (type) {
            1 -> "dateFinished = -1"
            2 -> "isFavorite = 1"
            else -> null
        }
        Thread(Runnable {
            val c = readableDB.query(
                "Card",
                arrayOf(
                    "_id", "type", "title", "summary", "location", "date",
                    "contents", "dateCreated", "dateFinished", "isFavorite",
                    "coordinates"
                ),
                condition, null, null, null, "_id ASC", "3"
            )
            Log.d(TAG, "Card has ${c.count} data")
            // With zero rows, moveToFirst returns false and the cursor is still passed on or
            // closed.
            c.moveToFirst()
            when (type) {
                1 -> {
                    // The cursor is not closed here; JournalDBEntity's callback receives it still
                    // open.
                    JournalDBEntity.getInstance().onGenerateCardCallback(c)
                }
                2 -> {
                    c.close()
                }
                else -> {
                    c.close()
                }
            }
        }).start()
    }

}
