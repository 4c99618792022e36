/*
 * Scores a face by how frontal its pose is, parsing the angle column as a bracketed,
 * comma-separated triple. An empty value, "null", or a length of two or less scores 0.
 */
package com.miui.gallery.provider.facecover

import android.database.Cursor
import android.text.TextUtils

import kotlin.math.abs

class CoverAngleStrategy(type: Int): BaseFaceStrategy(type) {
    override fun isValid(cursor: Cursor?): Boolean = true

    override fun getScore(cursor: Cursor?): Float {
        val angleArray = cursor?.getString(cursor.getColumnIndex("angle"))
        if (TextUtils.isEmpty(angleArray) || angleArray?.length!! <= 2 || TextUtils.equals("null", angleArray)) {
            return 0F
        }
        val angle = angleArray.substring(1, angleArray.length - 1).split(",")
        // Example: "[10,-20,0]" gives 80 + 70 + 180 = 330, so the maximum is 360 for all zeros.
        return 90 - abs(angle[0].toFloat()) + (90 - abs(angle[1].toFloat())) + (180 - abs(angle[2].toFloat()))
    }
}
