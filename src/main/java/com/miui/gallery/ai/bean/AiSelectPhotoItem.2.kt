package com.miui.gallery.ai.bean

import android.database.Cursor

/**
 * Reads only the row at the cursor's current position and never moves the cursor. Every column
 * named here must be in the projection, because getColumnIndex returns -1 for a missing name and
 * reading index -1 throws.
 */
fun fromCursorToSelectPhotoItem(cursor: Cursor): AiSelectPhotoItem {
    // The getter type must match the field: Long for ids, serverId and size, Float for the face
    // scales, and Int for the other numbers.
    return AiSelectPhotoItem(
            id = cursor.getLong(cursor.getColumnIndex("_id")),
            microthumbfile = cursor.getString(cursor.getColumnIndex("microthumbfile")),
            thumbnailFile = cursor.getString(cursor.getColumnIndex("thumbnailFile")),
            mixedDateTime = cursor.getInt(cursor.getColumnIndex("mixedDateTime")),
            mimeType = cursor.getString(cursor.getColumnIndex("mimeType")),
            duration = cursor.getInt(cursor.getColumnIndex("duration")),
            faceXScale = cursor.getFloat(cursor.getColumnIndex("faceXScale")),
            faceYScale = cursor.getFloat(cursor.getColumnIndex("faceYScale")),
            faceWScale = cursor.getFloat(cursor.getColumnIndex("faceWScale")),
            faceHScale = cursor.getFloat(cursor.getColumnIndex("faceHScale")),
            exifOrientation = cursor.getInt(cursor.getColumnIndex("exifOrientation")),
            photoId = cursor.getLong(cursor.getColumnIndex("photo_id")),
            sha1 = cursor.getString(cursor.getColumnIndex("sha1")),
            localFile = cursor.getString(cursor.getColumnIndex("localFile")),
            serverId = cursor.getLong(cursor.getColumnIndex("serverId")),
            isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite")),
            location = cursor.getString(cursor.getColumnIndex("location")),
            specialTypeFlags = cursor.getInt(cursor.getColumnIndex("specialTypeFlags")),
            size = cursor.getLong(cursor.getColumnIndex("size")),
            exifImageWidth = cursor.getInt(cursor.getColumnIndex("exifImageWidth")),
            exifImageLength = cursor.getInt(cursor.getColumnIndex("exifImageLength")),
            fileUri = cursor.getString(cursor.getColumnIndex("exifImageLength")),
    )
}
