/*
 * Reads face cluster rows that have a usable clusterCenter, in pages ordered by _id, through
 * GalleryEntityManager's FaceClusterInfo table query. fetchData derives the start _id and the page
 * size from the URI and puts any caller selection in front of the default filter. It returns the
 * cursor in ascending _id order.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger

class FaceClusterCursorFetcher : IAlgoCursorDataFetcher {
    companion object {
        private const val TAG = "FaceClusterCursorFetcher"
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
        // A missing query_limit means -1, which becomes a null limit below, so every matching row
        // is returned. A non-numeric value throws from toInt.
        val limit = uri.getQueryParameter("query_limit")?.toInt() ?: -1
        val startRowIndex =
            uri.getQueryParameter("query_start_rowIndex")?.toInt() ?: 0
        // clusterCenter must be non-null, not the text 'null' and not empty. For example, start 5
        // gives "clusterCenter IS NOT NULL AND clusterCenter != 'null' AND clusterCenter != '' AND
        // _id > 5".
        var finalSelection: String? =
            String.format(
                "%s IS NOT NULL AND %s != 'null' AND %s != '' AND %s > %d",
                "clusterCenter", "clusterCenter", "clusterCenter", "_id", startRowIndex
            ).run {
                if (!TextUtils.isEmpty(selection)) {
                    DefaultLogger.w(TAG, "use complex selection")
                    "($selection) AND " + this
                } else {
                    DefaultLogger.w(TAG, "use default selection")
                    this
                }
            }
        DefaultLogger.d(TAG, "query face cluster finalSelection:${finalSelection}")
        val query = GalleryEntityManager.getInstance()
            .rawQuery(FaceClusterInfo::class.java, projection, finalSelection, selectionArgs, null, null, "_id ASC", limit.takeIf { it > 0 }?.toString())
        DefaultLogger.w(
            TAG,
            "query face cluster cost:${System.currentTimeMillis() - start} count:  ${query.count},limit:$limit"
        )
        return query
    }
}
