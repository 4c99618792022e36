/*
 * Scores a face by the MediaFeature score of the media item holding it. When the face has no
 * mediaId or no feature is found, the score is 0.
 */
package com.miui.gallery.provider.facecover

import android.database.Cursor

import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.search.utils.algodata.AlgoDataManager
import com.miui.gallery.search.utils.algodata.CompleteQueryUtil
import com.miui.gallery.search.utils.algodata.strategy.DataMergeStrategy

class CoverImageScoreStrategy (type: Int): BaseFaceStrategy(type) {
    override fun isValid(cursor: Cursor?): Boolean = true

    override fun getScore(cursor: Cursor?): Float {
        val mediaId = cursor?.getInt(cursor.getColumnIndex("mediaId"))
        // When the algorithm store supports feature reading, the mediaId is turned into a file
        // path and features are looked up by that path. A null or empty path yields no features.
        val features= if (mediaId != null && AlgoDataManager.getInstance().isAlgoSupportReadFeature()) {
            val filepath: String? = CompleteQueryUtil.getInstance().convertMediaIdToPath(mediaId.toLong())
            if (filepath.isNullOrEmpty()) {
                emptyList<MediaFeature>()
            } else {
                val queryBuilder = DataMergeStrategy.QueryBuilder()
                    .selectionAlgo("file_path in (?)")
                    .selectionArgsAlgo(arrayOf(filepath))
                AlgoDataManager.getInstance().getEntityList(MediaFeature::class.java, queryBuilder)
            }
        } else if (mediaId != null) {
            GalleryEntityManager.getInstance()
                .query(MediaFeature::class.java, "mediaId = $mediaId", null, null, null)
        } else {
            emptyList<MediaFeature>()
        }
        // Only the first returned feature counts toward the score.
        return if (features.isEmpty()) 0F else features[0].score.toFloat()
    }
}
