/*
 * Reads FeatureEntity rows and switches to sampling per originGroupId when the table is large.
 * fetchData counts all rows first. Above 20100, unless the global setting "ignore_sample_query" is
 * 1, ranSqlQuery keeps about 20000 rows by taking the highest qualityScore rows of each group in
 * proportion, at least 4 per group or the whole group if smaller. Otherwise a plain query applies
 * the caller's selection, sort and limit. sampledQuery builds the same sample with UNION ALL and
 * runs only when the window query returns null.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.IoUtils

internal class PetFeatureCursorFetcher : IAlgoCursorDataFetcher {

    /**
     * Builds one subquery per group with the group id and quota bound as parameters;
     * {"7":4,"9":10} gives two SELECTs joined by UNION ALL and params [7, 4, 9, 10].
     */
    fun sampledQuery(
        projectionStr: String,
        origin2Count: Map<String, Int>
    ): Cursor {
        val entityManager = GalleryEntityManager.getInstance()
        val unionSql = StringBuilder()
        val params = ArrayList<String>()

        origin2Count.entries.forEach {
            val originId = it.key
            val count = it.value
            if (unionSql.isNotEmpty()) unionSql.append(" UNION ALL ")
            unionSql.append("""
                SELECT $projectionStr FROM (SELECT $projectionStr FROM FeatureEntity WHERE originGroupId = ? """
                .trimIndent()
            )
            unionSql.append("ORDER BY qualityScore DESC LIMIT ?)")
            params.add(originId)
            params.add(count.toString())
        }
        return entityManager.rawQueryWithArgs(unionSql.toString(), params.toTypedArray())
    }

    override fun fetchData(context: Context?, uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val startTime = System.currentTimeMillis()
        val limit = uri.getQueryParameter("query_limit")?.toInt() ?: -1
        val countThreshold = queryFeatureCount()
        // The sampled path ignores selection, selectionArgs, sortOrder and limit. For 40200 rows,
        // ratio = 20000/40200 ≈ 0.4975.
        if (countThreshold > 20100 && !ignoreSampleQuery(context)) {
            DefaultLogger.w(TAG, "ready to sample query")
            return ranSqlQuery(projection, 20000f / countThreshold)
        }
        // The limit is passed only when positive; otherwise all matching rows are returned.
        var cursor = GalleryEntityManager.getInstance().rawQueryByTableName("FeatureEntity", projection, selection, selectionArgs, null, null, sortOrder, if (limit > 0) limit.toString() else null)
        DefaultLogger.w(TAG, "query cost time is " + (System.currentTimeMillis() - startTime))
        return cursor
    }

    fun ranSqlQuery(projection: Array<String>?, ratio: Float): Cursor? {
        val projectionStr = getSelectProjectionStr(projection)
        val entityManager = GalleryEntityManager.getInstance()
        val origin2Count = queryExistFeatureAndCount(entityManager, ratio)
        val validOrgIdList = TextUtils.join(",", origin2Count.keys)
        //构建更多分支时的sql片段
        val caseSql = StringBuilder ()
        // Turns each group's quota into a CASE branch, e.g. "WHEN 7 THEN 4 ", so each row's rank
        // is compared with its own group's quota.
        origin2Count.entries.forEach { caseSql.append("WHEN "+it.key+" THEN "+it.value+" ") }

        //构建窗口抽样查询sql，使分组不少于4个的同时，按比例对每个分组进行抽样
        val  queryCursor = entityManager.rawQuery("SELECT $projectionStr FROM (SELECT $projectionStr" +
                ", ROW_NUMBER() OVER (PARTITION BY originGroupId ORDER BY qualityScore DESC) AS rn FROM FeatureEntity WHERE originGroupId IN (" +
                "$validOrgIdList)) WHERE rn <= (CASE originGroupId $caseSql END)")
        // sampledQuery runs only when rawQuery returns null.
        return queryCursor ?: sampledQuery(projectionStr, origin2Count)
    }

    /**
     * Counts rows per group and sets its quota to min(max(4, ceil(count*ratio)), count); with
     * ratio 0.5, 10 rows gives 5 and 3 rows gives max(4,2)=4, then min(4,3)=3.
     */
    fun queryExistFeatureAndCount(manager: GalleryEntityManager, ratio: Float): Map<String, Int> {
        val sql = "SELECT originGroupId, COUNT(*) AS cnt FROM FeatureEntity GROUP BY originGroupId"
        var cursor = manager.rawQuery(sql)
        val origin2Count = HashMap<String, Int>()
        while (cursor.moveToNext()) {
            val originGroupId = cursor.getString(0)
            val groupCount = cursor.getInt(1)
            val sampleNum = Math.ceil((groupCount * ratio).toDouble()).toFloat()
            val finalNum = Math.min(Math.max(4, sampleNum.toInt()), groupCount)
            origin2Count[originGroupId] = finalNum
        }
        IoUtils.close(cursor)
        return origin2Count
    }

    /**
     * With a null projection, four fixed columns are selected so the subquery and outer query
     * still match.
     */
    fun getSelectProjectionStr(projection: Array<String>?): String {
        return if(projection == null) {
            "originGroupId, petExtras, mediaPath,feature"
        } else {
            TextUtils.join(",", projection)
        }
    }

    /**
     * An empty table, a null cursor or any exception all give 0, which keeps fetchData on the
     * plain query.
     */
    fun queryFeatureCount(): Int {
        val sql = "SELECT COUNT(*) FROM FeatureEntity"
        var cursor: Cursor? = null
        return try {
            cursor = GalleryEntityManager.getInstance().rawQuery(sql)
            if (cursor?.moveToFirst() == true) cursor.getInt(0) else 0
        } catch (e: Exception) {
            0
        } finally {
            IoUtils.close(cursor)
        }
    }

    /**
     * A null context, a missing setting or a failed read all return false, which leaves sampling
     * enabled.
     */
    fun ignoreSampleQuery(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        try{
            val ignore = Settings.Global.getInt(context.getContentResolver(), "ignore_sample_query", 0);
            return ignore == 1
        }catch (e:Exception){
            return false
        }
    }

    companion object {
        private const val TAG = "PetFeatureCursorFetcher"
    }
}
