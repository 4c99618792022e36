/*
 * Joins face rows with the cloud media columns of the picture each face sits in, producing
 * MatrixCursor rows in either the ONE_FACE_ALL_PROJECTION layout or the legacy
 * OLD_FACE_ALL_PROJECTION layout. getColumns runs one query on the cloud table for a list of media
 * ids and returns each id's 26 values in ONE_FACE_CLOUD_PROJECTION order. That map is then passed
 * to wrapOnePeople or wrapColumns, which walk a face cursor and append one row per face. Both
 * wrappers rely on fixed positions: face columns fill slots 0 to 8, and cloud value j lands in
 * slot 9 + j. The static getters read single columns back by name from such a cursor.
 */
package com.miui.gallery.util.face

import android.database.Cursor
import android.database.MatrixCursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.SafeDBUtil

class SingleFaceCursorHelper() {
    companion object {
        /**
         * Face columns, read by name from the source cursor; their count, 9, fixes where the cloud
         * columns start in the combined row.
         */
        @JvmField
        val ONE_FACE_PROJECTION:Array<String>
        /**
         * Cloud media columns, 26 in all; getColumns queries exactly these, so a column's index
         * here equals its index in the returned cursor and in each list of the map.
         */
        @JvmField
        val ONE_FACE_CLOUD_PROJECTION:Array<String>
        /**
         * Concatenation of the two arrays above, 35 names; "_id" appears twice, at slot 0 for the
         * face and at slot 15 for the media.
         */
        @JvmField
        val ONE_FACE_ALL_PROJECTION:Array<String>


        /**
         * ONE_FACE_ALL_PROJECTION plus a trailing isFavorite, 36 names, with five slots renamed in
         * the init block.
         */
        @JvmField
        val OLD_FACE_ALL_PROJECTION:Array<String>

        init {

            ONE_FACE_PROJECTION = arrayOf(
                    "_id",
                    "faceId",
                    "mediaId",
                    "mediaType",
                    "leftTopX",
                    "leftTopY",
                    "rightBottomX",
                    "rightBottomY",
                    "groupId"
            )

            ONE_FACE_CLOUD_PROJECTION = arrayOf(
                    "microthumbfile",
                    "thumbnailFile",
                    "mixedDateTime",
                    "mimeType",
                    "duration",
                    "exifOrientation",
                    "_id",
                    "sha1",
                    "localFile",
                    "serverId",
                    "location",
                    "specialTypeFlags",
                    "size",
                    "exifImageWidth",
                    "exifImageLength",
                    "specialTypeFlagsNew",
                    "title",
                    "fileName",
                    "dateTaken",
                    "dateModified",
                    "ubiSubImageCount",
                    "ubiSubIndex",
                    "ubiFocusIndex",
                    "localFlag",
                    "serverType",
                    "localImageId"
            )

            ONE_FACE_ALL_PROJECTION = ONE_FACE_PROJECTION + ONE_FACE_CLOUD_PROJECTION


            // Legacy column names: the face box is given as scales and the media id as photo_id
            OLD_FACE_ALL_PROJECTION = (ONE_FACE_ALL_PROJECTION + "isFavorite").also {
                // Slot 15 holds the cloud _id (9 + 6), so renaming it leaves a single _id column
                // in the legacy layout.
                it[15] = "photo_id"
                // Slots 4 to 7 are the face box; wrapColumns turns slots 6 and 7 into width and
                // height to match these names.
                it[4] = "faceXScale"
                it[5] = "faceYScale"
                it[6] = "faceWScale"
                it[7] = "faceHScale"
            }

        }


        @JvmStatic
        fun getThumbFilePath(c: Cursor?): String? {
            // Each getter reads by column name from the cursor's current row and returns null when
            // the cursor itself is null.
            return c?.getString(c.getColumnIndex("thumbnailFile"))
        }

        @JvmStatic
        fun getMicroThumbFilePath(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("microthumbfile"))
        }

        @JvmStatic
        fun getOriginFilePath(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("localFile"))
        }

        @JvmStatic
        fun getFaceServerId(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("serverId"))
        }


        @JvmStatic
        fun getFaceId(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("faceId"))
        }

        @JvmStatic
        fun getSha1(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("sha1"))
        }

        @JvmStatic
        fun getPhotoId(c: Cursor?): String? {
            // Reads the column named _id; in the legacy layout this is the face _id, since the
            // media id is named photo_id there.
            return c?.getString(c.getColumnIndex("_id"))
        }

        @JvmStatic
        fun getMIMEType(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("mimeType"))
        }

        @JvmStatic
        fun getFileLength(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("size"))
        }

        @JvmStatic
        fun getCreateTime(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("mixedDateTime"))
        }

        @JvmStatic
        fun getLocation(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("location"))
        }

        @JvmStatic
        fun getDuration(c: Cursor?): Long {
            val outVal = c?.getString(c.getColumnIndex("duration"))
            // A null cursor or a null or empty value yields 0; otherwise the text is parsed, so
            // "1500" gives 1500 and non-numeric text throws NumberFormatException.
            return if (TextUtils.isEmpty(outVal)) 0 else outVal?.toLong()!!
        }

        @JvmStatic
        fun getSpecialTypeFlags(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("specialTypeFlags"))
        }

        @JvmStatic
        fun getSpecialTypeFlagsNew(c: Cursor?): String? {
            return c?.getString(c.getColumnIndex("specialTypeFlagsNew"))
        }

        @JvmStatic
        fun getFaceLeftTopX(c: Cursor?): Float? {
            // Returns null for a null cursor; otherwise the value comes from Cursor.getFloat on
            // the named column.
            return c?.getFloat(c.getColumnIndex("leftTopX"))
        }

        @JvmStatic
        fun getFaceLeftTopY(c: Cursor?): Float? {
            return c?.getFloat(c.getColumnIndex("leftTopY"))
        }

        @JvmStatic
        fun getFaceRightBottomX(c: Cursor?): Float? {
            return c?.getFloat(c.getColumnIndex("rightBottomX"))
        }

        @JvmStatic
        fun getFaceRightBottomY(c: Cursor?): Float? {
            return c?.getFloat(c.getColumnIndex("rightBottomY"))
        }


        // Maps each media id to its cloud columns, in ONE_FACE_CLOUD_PROJECTION order
        fun getColumns(medias: String): Map<String,List<Any>>{

            // medias is spliced into the IN list as written, so it must be comma-separated ids
            // such as "3,7". Rows pass when localFlag is null or outside 11, 0, -1, 2, 15, or when
            // localFlag is 0 and serverStatus is custom or recovery.
            return SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    ONE_FACE_CLOUD_PROJECTION,
                    "_id IN (" + medias + ") AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))",
                    null,
                    null,
                    SafeDBUtil.QueryHandler<Map<String, List<Any>>> { cursor ->
                        val infosById = mutableMapOf<String,List<Any>>()
                        // A null cursor gives an empty map rather than null, so callers can look
                        // up ids without a null check.
                        if (cursor == null) {
                            return@QueryHandler infosById
                        }
                        while (cursor.moveToNext()) {
                            // Index 6, the position of _id in the projection, which matches the
                            // query's column order.
                            val id = cursor.getString(ONE_FACE_CLOUD_PROJECTION.indexOf("_id"))
                            val infos = mutableListOf<Any>()
                            for (i in ONE_FACE_CLOUD_PROJECTION.indices) {
                                // Null values become empty strings, so every list has exactly 26
                                // entries, the size both wrappers check.
                                infos.add(cursor.getString(i) ?: "")
                            }
                            // If an id appears twice, the later row replaces the earlier one.
                            infosById.put(id, infos)
                        }
                        infosById
                    }
            )
        }

        /**
         * Appends one 35-slot row per face in ONE_FACE_ALL_PROJECTION layout. A face is left out
         * when its media id has no entry in mediaColumns or an entry of the wrong size. The cursor
         * is moved to first, so its starting position does not matter.
         */
        fun wrapOnePeople(result: MatrixCursor, cursor: Cursor, mediaColumns: Map<String,List<Any>>){

            if (!cursor.moveToFirst()) return
            do {
                val row = arrayOfNulls<Any>(ONE_FACE_ALL_PROJECTION.size)
                // The media id is read by position 2 rather than by name, so the face cursor must
                // have mediaId as its third column, as ONE_FACE_PROJECTION does.
                val mediaId = cursor.getInt(2)
                for (index in ONE_FACE_PROJECTION.indices) {
                    row[index] = cursor.getString(cursor.getColumnIndex(ONE_FACE_PROJECTION[index]))
                }
                val cursorColumns = mediaColumns?.get(mediaId.toString())
                if (cursorColumns == null || cursorColumns.size != ONE_FACE_CLOUD_PROJECTION.size) {
                    // In a do-while, continue jumps to the moveToNext test, so this row is dropped
                    // and the loop goes on with the next face.
                    continue
                }
                // Cloud value j goes to slot 9 + j; for example, cursorColumns[6], the media _id,
                // lands in slot 15.
                row[9] = cursorColumns[0]
                row[10] = cursorColumns[1]
                row[11] = cursorColumns[2]
                row[12] = cursorColumns[3]
                row[13] = cursorColumns[4]
                row[14] = cursorColumns[5]
                row[15] = cursorColumns[6]
                row[16] = cursorColumns[7]
                row[17] = cursorColumns[8]
                row[18] = cursorColumns[9]
                row[19] = cursorColumns[10]
                row[20] = cursorColumns[11]
                row[21] = cursorColumns[12]
                row[22] = cursorColumns[13]
                row[23] = cursorColumns[14]
                row[24] = cursorColumns[15]
                row[25] = cursorColumns[16]
                row[26] = cursorColumns[17]
                row[27] = cursorColumns[18]
                row[28] = cursorColumns[19]
                row[29] = cursorColumns[20]
                row[30] = cursorColumns[21]
                row[31] = cursorColumns[22]
                row[32] = cursorColumns[23]
                row[33] = cursorColumns[24]
                row[34] = cursorColumns[25]
                result.addRow(row)
            } while (cursor.moveToNext())
        }

        /**
         * Builds 36-slot rows in OLD_FACE_ALL_PROJECTION layout. Unlike wrapOnePeople, a face with
         * no matching media entry is still added, with its cloud slots left null.
         */
        fun wrapColumns(result: MatrixCursor, cursor: Cursor, mediaColumns: Map<String,List<Any>>) {
            if (!cursor.moveToFirst()) return
            do {
                val row = arrayOfNulls<Any>(OLD_FACE_ALL_PROJECTION.size)
                val mediaId = cursor.getInt(2)
                for (index in ONE_FACE_PROJECTION.indices) {
                    row[index] = cursor.getString(cursor.getColumnIndex(ONE_FACE_PROJECTION[index]))
                }

                // Turn right/bottom into width/height for the legacy columns
                try {
                    // Width is right minus left; for example, leftTopX "0.2" and rightBottomX
                    // "0.5" give about 0.3 as a Double. A null or non-numeric value throws and is
                    // swallowed. If only the second line fails, slot 6 is already converted while
                    // slot 7 keeps its text.
                    row[6] = (row[6] as String).toDouble() - (row[4] as String).toDouble()
                    row[7] = (row[7] as String).toDouble() - (row[5] as String).toDouble()
                }catch (e:Exception){}

                val cursorColumns = mediaColumns?.get(mediaId.toString())
                if (cursorColumns != null && cursorColumns.size == ONE_FACE_CLOUD_PROJECTION.size) {
                    // Copies cloud values 0 to 16 into slots 9 to 25; slot 15 receives the media
                    // _id, named photo_id in this layout.
                    row[9] = cursorColumns[0]
                    row[10] = cursorColumns[1]
                    row[11] = cursorColumns[2]
                    row[12] = cursorColumns[3]
                    row[13] = cursorColumns[4]
                    row[14] = cursorColumns[5]
                    row[15] = cursorColumns[6]
                    row[16] = cursorColumns[7]
                    row[17] = cursorColumns[8]
                    row[18] = cursorColumns[9]
                    row[19] = cursorColumns[10]
                    row[20] = cursorColumns[11]
                    row[21] = cursorColumns[12]
                    row[22] = cursorColumns[13]
                    row[23] = cursorColumns[14]
                    row[24] = cursorColumns[15]
                    row[25] = cursorColumns[16]
                }
                // The trailing isFavorite slot is set to "1" for every row.
                row[OLD_FACE_ALL_PROJECTION.size-1] = "1"
                result.addRow(row)
            } while (cursor.moveToNext())
        }
    }
}
