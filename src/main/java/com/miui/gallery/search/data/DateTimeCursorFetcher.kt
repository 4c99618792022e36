/*
 * Reads cloud-table rows that pass the localFlag and serverStatus visibility check, in pages
 * ordered by _id. fetchData builds the WHERE clause and the ORDER BY from query_limit,
 * query_start_rowIndex and the caller's selection. buildSQLiteQuery then adds UriUtil's limit,
 * group-by, having and distinct settings before the query runs on the readable gallery database.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.logger.DefaultLogger

class DateTimeCursorFetcher : IAlgoCursorDataFetcher {
    companion object {
        private const val TAG = "DateTimeCursorFetcher"
    }

    override fun fetchData(
        context: Context?,
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val start = System.currentTimeMillis()
        // Absent parameters mean no LIMIT (-1) and a start of 0, and a non-numeric value throws
        // NumberFormatException from toInt.
        val limit = uri.getQueryParameter("query_limit")?.toInt() ?: -1
        val startRowIndex = uri.getQueryParameter("query_start_rowIndex")?.toInt() ?: 0
        // Rows with localFlag 11, 0, -1, 2 or 15 are dropped, unless localFlag is 0 with
        // serverStatus custom or recovery. For example, start 10 with selection "a=1" gives "(a=1)
        // AND (flag check) AND _id > 10".
        val finalSelection = ("(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND " +
                "${String.format("%s > %d", "_id", startRowIndex)}").run {
                    if (!TextUtils.isEmpty(selection)) "($selection) AND " + this
                    else this
                }
        // The page size is appended to the ORDER BY text, so limit 30 gives "_id ASC  LIMIT 30",
        // and zero or a negative value adds nothing.
        val orderBy = "_id ASC".run {
            if (limit > 0) "$this  LIMIT $limit" else "$this "
        }
        DefaultLogger.w(
            TAG, "query cloud datetime " +
                    "finalSelection:$finalSelection,orderBy:$orderBy"
        )
        val readableDatabase = GalleryDBHelper.getInstance(context).readableDatabase
        val query = readableDatabase.query(buildSQLiteQuery(uri, projection, finalSelection, selectionArgs, orderBy, "cloud"))
        DefaultLogger.w(TAG, "query cloud datetime:${System.currentTimeMillis() - start} count:  ${query?.count}")
        return query
    }

    private fun buildSQLiteQuery(
        uri: Uri, projection: Array<out String>?, finalSelection: String?, selectionArgs: Array<out String>?, sortOrder: String?, table: String
    ): SupportSQLiteQuery {
        // The URI's own limit is applied only when non-empty, and distinct only when UriUtil
        // reports it.
        val limit = UriUtil.getLimit(uri)
        var builder = SupportSQLiteQueryBuilder.builder(table)
            .columns(projection).selection(finalSelection, selectionArgs)
            .groupBy(UriUtil.getGroupBy(uri)).having(UriUtil.getHaving(uri)).orderBy(sortOrder)
        if (!limit.isNullOrEmpty()) {
            builder.limit(limit)
        }
        if (UriUtil.getDistinct(uri)) {
            builder = builder.distinct()
        }
        return builder.create()
    }
}
