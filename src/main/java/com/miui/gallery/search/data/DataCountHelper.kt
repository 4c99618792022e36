/*
 * Reports the row count and the highest _id of one algorithm data table, chosen either by name or
 * by a numeric type. queryDataCount prefers table_name. Otherwise it maps table_type 0 to 4
 * through queryCountByTableType onto entity table names. queryCountByTableName then runs two
 * queries and returns both results in one Bundle.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.assistant.model.MediaScene
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.search.MediaVisionFeature
import com.miui.gallery.ui.photoPage.ocr.OcrResult
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.logger.DefaultLogger

object DataCountHelper {
    private const val TAG = "DataCountHelper"

    /**
     * Only these table_type values reach queryCountByTableType, and the default -1 or any other
     * value yields Bundle.EMPTY.
     */
    private val SUPPORT_TYPE_LIST = arrayOf(0, 1, 2, 3, 4)

    fun queryDataCount(bundle: Bundle?): Bundle {
        bundle ?: return Bundle.EMPTY
        // 以表名称为优先
        val tableName = bundle.getString("table_name", "")
        // A non-empty table_name wins even when table_type is also set.
        if (!tableName.isNullOrEmpty()) {
            return queryCountByTableName(tableName)
        }
        val tableType = bundle.getInt("table_type", -1)
        DefaultLogger.w(TAG, "tableType is $tableType")
        if (tableType !in SUPPORT_TYPE_LIST) {
            DefaultLogger.w(TAG, "tableType is not support")
            return Bundle.EMPTY
        }
        return queryCountByTableType(tableType)
    }

    fun queryCountByTableType(tableType: Int): Bundle {
        return when (tableType) {
            0 -> queryCountByTableName(OcrResult::class.java.simpleName)
            1 -> queryCountByTableName(MediaScene::class.java.simpleName)
            2 -> queryCountByTableName(MediaVisionFeature::class.java.simpleName)
            3 -> queryCountByTableName(FaceInfo::class.java.simpleName)
            4 -> queryCountByTableName(MediaFeature::class.java.simpleName)
            else -> Bundle.EMPTY
        }
    }

    /**
     * 通过表名查询对应数量的表数据
     *
     * @param tableName 表名
     * @return 对应表的数据库总行数和最大的_id
     */
    fun queryCountByTableName(tableName: String): Bundle {
        var cursor: Cursor? = null
        // 表名加引号后再拼接进SQL
        val quotedName = "\"" + tableName.replace("\"", "\"\"") + "\""
        try {
            cursor = GalleryEntityManager.getInstance()
                .rawQuery("select count(_id) from $quotedName")
            val bundle = Bundle()
            bundle.putString("table_name", tableName)
            // data_count and max_row_id are each put only when their cursor has a first row.
            if (cursor?.moveToFirst() == true) {
                bundle.putInt("data_count", cursor.getInt(0))
            }
            // The count cursor is closed here before the variable is reused, because finally only
            // closes the cursor the variable holds at that point.
            IoUtils.close(cursor)
            cursor = GalleryEntityManager.getInstance()
                .rawQuery("select max(_id) from $quotedName")
            if (cursor?.moveToFirst() == true) {
                bundle.putLong("max_row_id", cursor.getLong(0))
            }
            return bundle
        } catch (e: Exception) {
            DefaultLogger.e(TAG, e)
        } finally {
            IoUtils.close(cursor)
        }
        return Bundle.EMPTY
    }

}
