/*
 * Routes algorithm data write-back either by a numeric type, for cursor data, or by a method name,
 * for Bundle data. Cursor writers are built once per type and kept in the shared mFetchCursorMap,
 * and type 32 is the only type mapped to a writer. Bundle writers for the face and pet method
 * names are created anew on every call. queryDataFromMiAI starts reading of quality data for type
 * 32, and isRunning passes through to AlgoUtils.
 */
package com.miui.gallery.search.data

import android.database.Cursor
import android.os.Bundle
import com.miui.gallery.assistant.utils.AlgoUtils
import com.miui.gallery.util.logger.DefaultLogger

object WriteDataHelper {
    /**
     * Lives as long as the singleton, so a cached writer is reused by all later calls.
     */
    @JvmField
    val mFetchCursorMap = HashMap<Int, IAlgoDataWriter<Cursor>>()

    fun queryDataFromMiAI(type: Int, limitCount: Int) {
        when (type) {
            // Any other type is ignored without logging.
            32 -> {
                DefaultLogger.d("WriteDataHelper","Start processing quality data passively from MI AI...")
                AlgoUtils.readQualityData(limitCount)
            }
        }

    }

    fun isRunning() : Boolean{
        return AlgoUtils.isRunning()
    }

    fun writeCursorData(type: Int, cursor: Cursor?): Bundle {
        // moveToFirst also leaves the cursor on its first row before the writer receives it; a
        // null or empty cursor returns Bundle.EMPTY and builds no writer.
        if (cursor == null || !cursor.moveToFirst()) {
            return Bundle.EMPTY;
        }
        val writer = buildCursorFetcher(type)
        if (writer == null) {
            DefaultLogger.e("WriteDataHelper", "fetcher is null, type is $type")
            return Bundle.EMPTY
        } else {
            return writer.writeData(cursor)
        }
    }

    // 按类型获取并缓存写入器
    fun buildCursorFetcher(type: Int): IAlgoDataWriter<Cursor>? {
        val fetcher = mFetchCursorMap[type]
        if (fetcher != null) {
            return fetcher
        }
        val cacheFetcher: IAlgoDataWriter<Cursor>? = when (type) {
            32 -> QualityCursorDataWriter()
            else -> null
        }
        // An unknown type is not cached, so each call for it runs the when again and returns null.
        if (cacheFetcher != null) {
            mFetchCursorMap[type] = cacheFetcher
        }
        return cacheFetcher
    }

    // 通过Bundle写回人脸或宠物数据
    fun writeBundleData(method: String, bundle: Bundle?): Bundle {
        if (bundle == null) {
            DefaultLogger.e("WriteDataHelper","$method writeBundleData bundle is null")
            return Bundle.EMPTY
        }
        // Any other method name returns Bundle.EMPTY.
        return when (method) {
            "method_face_write_back" -> FaceParcelFileDescDataWriter().writeData(bundle)
            "method_pet_write_back" -> PetParcelFileDescDataWriter().writeData(bundle)
            else -> Bundle.EMPTY
        }
    }

}
