/*
 * Wraps a SupportSQLiteDatabase so that writes through it are reported only after the wrapped call
 * returns. An insert is reported by its new row id. An update or delete is rebuilt as SQL text
 * with its arguments, and a raw statement is passed on as given. Every report and every
 * transaction step carries the same per-thread token, so the receiver can group one thread's
 * changes into its transaction.
 */
package com.miui.gallery.db.sqlite3

import android.content.ContentValues
import android.database.sqlite.SQLiteTransactionListener
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The gallery database as the bundled SQLite bindings give it: each insert, update, delete and statement that runs,
 * and each transaction's begin, success and end, is handed to [SqlParserManager] (token: the calling thread, whose
 * transaction it is), which notifies the changes of the tables that are listened to. Everything else is the
 * framework's database that it wraps.
 */
class SqlNotifyDatabase(private val db: SupportSQLiteDatabase) : SupportSQLiteDatabase by db {
    /**
     * Read anew on each use; the Long thread id is narrowed to Int, keeping its low 32 bits.
     */
    private val token: Int
        get() = Thread.currentThread().id.toInt()

    override fun insert(table: String, conflictAlgorithm: Int, values: ContentValues): Long {
        val id = db.insert(table, conflictAlgorithm, values)
        // The framework returns -1 when the insert fails, so only a real row id is reported.
        if (id >= 0) {
            SqlParserManager.parserInsert(token, id, table)
        }
        return id
    }

    override fun update(table: String, conflictAlgorithm: Int, values: ContentValues, whereClause: String?,
                        whereArgs: Array<out Any?>?): Int {
        val count = db.update(table, conflictAlgorithm, values, whereClause, whereArgs)
        // Only an update that changed at least one row is reported.
        if (count > 0) {
            // The SET columns and the leading arguments come from the same list, so each ? lines
            // up with its value, and the where arguments follow. Example: values {a=1,b=2} with
            // where "id=?" and ["7"] gives "UPDATE t SET a=?,b=? WHERE id=?" with [1,2,"7"].
            val keys = values.keySet().toList()
            val sql = "UPDATE $table SET " + keys.joinToString(",") { "$it=?" } +
                    (if (whereClause.isNullOrEmpty()) "" else " WHERE $whereClause")
            SqlParserManager.parser(token, sql, (keys.map { values.get(it) } + (whereArgs ?: emptyArray())).toTypedArray())
        }
        return count
    }

    override fun delete(table: String, whereClause: String?, whereArgs: Array<out Any?>?): Int {
        val count = db.delete(table, whereClause, whereArgs)
        if (count > 0) {
            val sql = "DELETE FROM $table" + (if (whereClause.isNullOrEmpty()) "" else " WHERE $whereClause")
            // The spread copies whereArgs into the Array<Any?> the parser takes; null arguments
            // become an empty array.
            SqlParserManager.parser(token, sql, arrayOf<Any?>(*(whereArgs ?: emptyArray())))
        }
        return count
    }

    override fun execSQL(sql: String) {
        db.execSQL(sql)
        // Reported only after execSQL returns, so a statement that throws is never reported.
        SqlParserManager.parser(token, sql)
    }

    override fun execSQL(sql: String, bindArgs: Array<out Any?>) {
        db.execSQL(sql, bindArgs)
        SqlParserManager.parser(token, sql, arrayOf<Any?>(*bindArgs))
    }

    override fun beginTransaction() {
        db.beginTransaction()
        // All four begin variants report the same begin, whether exclusive, non-exclusive or with
        // a listener.
        SqlParserManager.beginTransaction(token)
    }

    override fun beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive()
        SqlParserManager.beginTransaction(token)
    }

    override fun beginTransactionWithListener(transactionListener: SQLiteTransactionListener) {
        db.beginTransactionWithListener(transactionListener)
        SqlParserManager.beginTransaction(token)
    }

    override fun beginTransactionWithListenerNonExclusive(transactionListener: SQLiteTransactionListener) {
        db.beginTransactionWithListenerNonExclusive(transactionListener)
        SqlParserManager.beginTransaction(token)
    }

    override fun setTransactionSuccessful() {
        db.setTransactionSuccessful()
        // Success and end are reported after the framework call, so a call that throws reports
        // nothing.
        SqlParserManager.successTransaction(token)
    }

    override fun endTransaction() {
        db.endTransaction()
        SqlParserManager.endTransaction(token)
    }
}
