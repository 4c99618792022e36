/*
 * Scores a face by its smile column read as an integer, with a null cursor giving 0.
 */
package com.miui.gallery.provider.facecover

import android.database.Cursor

class CoverSmileStrategy(type: Int): BaseFaceStrategy(type)  {
    override fun isValid(cursor: Cursor?): Boolean = true

    override fun getScore(cursor: Cursor?): Float {
        return cursor?.getInt(cursor.getColumnIndex("smile"))?.toFloat() ?: 0F
    }
}
