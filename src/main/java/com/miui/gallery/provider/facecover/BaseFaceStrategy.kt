/*
 * Defines the shared column layout for face-scoring strategies. PROJECTION lists the face columns
 * in order, and each COLUMN_INDEX constant is the position of its column in that array. For
 * example, groupId sits at 1 and rightBottomY at 9, so the constants must be changed together with
 * any reorder of PROJECTION.
 */
package com.miui.gallery.provider.facecover

import com.miui.gallery.provider.peoplecover.BaseStrategy

abstract class BaseFaceStrategy(type: Int) : BaseStrategy(type) {
    companion object {
        const val COLUMN_INDEX_GROUP_ID = 1
        const val COLUMN_INDEX_ANGLE = 2
        val PROJECTION = arrayOf(
            "faceId",
            "groupId",
            "angle",
            "smile",
            "confidence",
            "mediaId",
            "leftTopX",
            "leftTopY",
            "rightBottomX",
            "rightBottomY"
        )
        const val COLUMN_INDEX_SMILE = 3
        const val COLUMN_INDEX_CONFIDENCE = 4
        const val COLUMN_INDEX_MEDIA_ID = 5
        const val COLUMN_INDEX_LEFT_TOP_X = 6
        const val COLUMN_INDEX_LEFT_TOP_Y = 7
        const val COLUMN_INDEX_RIGHT_BOTTOM_X = 8
        const val COLUMN_INDEX_RIGHT_BOTTOM_Y = 9
    }
}
