/*
 * Wraps SQLite calls so that errors are logged instead of thrown. updateData returns -1 on
 * failure. queryData hands the cursor to a caller's handler and closes it afterwards. isHaveTable
 * checks for a named, non-empty table on either the framework or the androidx database type.
 */
package com.miui.gallery.journal.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.util.BaseMiscUtil

object DBUtils {

    /**
     * 更新数据库数据
     */
    fun updateData(db: SQLiteDatabase?, table:String, values:ContentValues?, whereClause:String?, whereArgs:Array<String>?):Int {
        // -1 marks a null database or a failed update, while 0 means no row matched.
        var rows = -1

        db?.let {
            try {
                rows = it.update(table, values, whereClause, whereArgs)
            } catch (e: Exception) {
                Log.e("DBUtils", e.message.toString())
            }
        }

        return rows
    }

    /**
     * 查询数据库数据
     */
    fun <T> queryData(db: SQLiteDatabase?, table:String, projection:Array<String>?, selection:String?, selectionArg:Array<String>?, groupBy:String?, groupValues:String?, orderBy:String?, handler:QueryHandler<T>?):T? {
        var cursor: Cursor? = null

        try {
            if (db != null) {
                // With a null database the cursor stays null, and the handler is called with null.
                cursor = db.query(table, projection, selection, selectionArg, groupBy, groupValues, orderBy)
            }

            // The cursor is closed in finally after handle returns, so handlers must not keep it.
            return handler?.handle(cursor)
        } catch (e: Exception) {
            Log.e("DBUtils", e.message.toString())
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }

        // Reached only after an exception, whether thrown by the query or by the handler; the
        // handler then runs a second time with null, so any state it built in the first call
        // remains.
        return handler?.handle(null)
    }

    /**
     * Receives the query's cursor, which may be null, and turns it into the result.
     */
    interface QueryHandler<T> {
        /**
         * 处理查询结果
         */
        fun handle(cursor:Cursor?):T
    }

    /**
     * 查看是否有该表
     */
    fun isHaveTable(db:SupportSQLiteDatabase, tableName:String):Boolean {
        var cursor: Cursor? = null
        var isHave = false
        try {
            // Lists every table name in sqlite_master and compares each one with tableName.
            cursor = db.query(SupportSQLiteQueryBuilder.builder("sqlite_master")
                .columns(arrayOf("name"))
                .selection("type = ?", arrayOf("table"))
                .create())

            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                if(name == tableName) {
                    isHave = true
                }
            }
            // An existing table is then queried in full, so a table that exists but is empty gives
            // false.
            if (isHave) {
                BaseMiscUtil.closeSilently(cursor)
                cursor = db.query(SupportSQLiteQueryBuilder.builder(tableName).create())
                return cursor.count > 0
            }
        } catch (e:Exception) {
            Log.e("DBUtils", e.message.toString())
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        // After an exception, the result is whatever the name scan had found.
        return isHave
    }

    /**
     * Runs the same check for the framework SQLiteDatabase type, using a raw query on
     * sqlite_master.
     */
    fun isHaveTable(db:SQLiteDatabase, tableName: String):Boolean {
        var cursor: Cursor? = null
        var isHave = false
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' ",null)
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                if(name == tableName) {
                    isHave = true
                }
            }
            if (isHave) {
                BaseMiscUtil.closeSilently(cursor)
                cursor = db.query(tableName, null, null, null, null, null, null)
                return cursor.count > 0
            }
        } catch (e:Exception) {
            Log.e("DBUtils", e.message.toString())
        } finally {
            BaseMiscUtil.closeSilently(cursor)
        }
        return isHave
    }
}
