/*
 * Returns FaceClusterInfo rows belonging to clusters that have a server cluster id or a local flag
 * above 0 other than 8. Rows are paged by _id after "query_start_rowIndex" and capped by
 * "query_limit", both read from the uri. Any caller selection is ANDed on, results are ordered by
 * _id ascending, and the open cursor goes back to the caller.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger

internal class PeoplePetInfoCursorFetcher: IAlgoCursorDataFetcher {
    override fun fetchData(context: Context?, uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val start = System.currentTimeMillis()
        // A missing limit becomes -1, which means no LIMIT clause; a missing start becomes 0.
        val limit = uri.getQueryParameter("query_limit")?.toInt() ?: -1
        val startRowIndex = uri.getQueryParameter("query_start_rowIndex")?.toInt() ?: 0

        // 只查询有服务器聚类ID或本地标记有效的聚类
        var clusterWhere = "clusterId IN (select clusterId From FaceClusterInfo where (serverClusterId is not null OR " +
                " (localFlag >0 AND localFlag !=8)))"

        // 分页：只返回startRowIndex之后的数据
        var clusterSql = "$clusterWhere AND _id > $startRowIndex"
        var fullWhere = clusterSql
        // The caller's selection is parenthesized so an OR inside it stays bound: "a=1 OR b=2"
        // becomes "... AND (a=1 OR b=2)".
        if (!TextUtils.isEmpty(selection)) {
            fullWhere += " AND ($selection)"
        }
        // The caller's sortOrder is not used; order is always "_id ASC", which keeps paging by _id
        // consistent.
        val cursor = GalleryEntityManager.getInstance().rawQuery(FaceClusterInfo::class.java, projection, fullWhere, selectionArgs, null, null, "_id ASC", if (limit > 0) limit.toString() else null)
        DefaultLogger.w(TAG, "fetch data cost:${System.currentTimeMillis() - start} count:  ${cursor.count},limit:$limit")
        return cursor
    }

    companion object {
        private const val TAG = "PeoplePetInfoCursorFetcher"
    }
}
