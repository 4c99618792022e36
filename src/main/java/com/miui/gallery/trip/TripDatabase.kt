/*
 * Keeps a local SQLite store of trip data: photo points copied from the gallery cloud table,
 * timeline ranges of place and dates, and links that assign each point to at most one range.
 * parseNewSpaceTimeInfos pulls cloud rows in pages of 1000 through queryCloudTableByStep and
 * stores each as a point. It then returns the points from the latest linked timestamp onward. The
 * other select methods read the points of one range, and every point query is turned into objects
 * by parseSpaceTimeInfo. Ranges are inserted, updated, loaded and removed on their own, and
 * callers can group writes with the begin, mark-successful and end transaction calls, in that
 * order.
 */
package com.miui.gallery.trip

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.logger.DefaultLogger
import java.sql.Timestamp
import java.time.LocalDate
import java.time.ZoneOffset

class TripDatabase (context: Context) {

    companion object {
        /**
         * Matches a location string of exactly six slash-separated fields, none containing a
         * slash; group 1, the first field, is taken as the country. For a/b/c/d/e/f the country is
         * a, while a string with five or seven fields gives no match and that row is skipped.
         */
        val REGEX = "([^/]*)/([^/]*)/([^/]*)/([^/]*)/([^/]*)/([^/]*)".toRegex()
    }

    /**
     * Opens trip.db at schema version 1; onCreate builds the three tables on first open, and
     * onUpgrade does nothing, so a version change leaves the existing tables as they are.
     */
    private val mDb = object : SQLiteOpenHelper(context, "trip.db", null, 1) {

        // Dates are stored as the yyyy-MM-dd text of LocalDate, so the start_date <= end_date
        // check and the date filters compare in calendar order; a range needs a start, and a
        // missing end marks it as still open.
        override fun onCreate(db: SQLiteDatabase) {
            // time line range
            db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS TimelineRange (
              id INTEGER NOT NULL UNIQUE PRIMARY KEY AUTOINCREMENT,
              country TEXT NOT NULL,
              city TEXT,
              start_date DATE,
              end_date DATE,
              home_point REAL,
              CHECK(start_date NOTNULL AND (end_date ISNULL OR start_date <= end_date))
            )""".trimIndent())

            // photos of time line and photo trip point
            db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS PhotoTripPoint (
              id INTEGER NOT NULL PRIMARY KEY,
              country TEXT NOT NULL,
              city TEXT,
              date DATE,
              timestamp INTEGER,
              trip_point REAL CHECK(trip_point BETWEEN -1 AND 1) DEFAULT(0)
            )""".trimIndent())

            // Range of photo
            db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS RangeOfPhoto (
              range_id REFERENCES TimelineRange(id) ON DELETE CASCADE,
              photo_id UNIQUE REFERENCES PhotoTripPoint(id) ON DELETE CASCADE
            )""".trimIndent())
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Starts a transaction on the writable connection; it must be closed with endTransaction, and
     * the writes are kept only if setTransactionSuccessful was called in between, otherwise they
     * are rolled back.
     */
    internal fun beginTransaction() {
        mDb.writableDatabase.beginTransaction()
    }

    internal fun setTransactionSuccessful() {
        mDb.writableDatabase.setTransactionSuccessful()
    }

    internal fun endTransaction() {
        mDb.writableDatabase.endTransaction()
    }

    /**
     * Creates an open range with only location and start, leaving end_date and home_point null;
     * returns the new row id from insert, which is -1 when the insert fails.
     */
    internal fun insertTimelineRange(
        locationInfo: LocationInfo,
        startDate: LocalDate
    ): Long {
        val db = mDb.writableDatabase
        val newValues = ContentValues().apply {
            put("city", locationInfo.city)
            put("country", locationInfo.country)
            put("start_date", startDate.toString())
        }
        return db.insert("TimelineRange", null, newValues)
    }

    internal fun updateTimelineRange(range: TimelineRange) {
        val db = mDb.writableDatabase
        val newValues = ContentValues().apply {
            put("city", range.location.city)
            put("country", range.location.country)
            put("start_date", range.startDate.toString())
            // A closed range writes its end and home point, while an open one clears both, so
            // reopening a range also drops its stored home point.
            if (range.closed) {
                put("end_date", range.endDate.toString())
                put("home_point", range.homePoint)
            } else {
                putNull("end_date")
                putNull("home_point")
            }
        }
        db.update("TimelineRange", newValues, "id = ${range.id}", null)
    }

    /**
     * Returns the linked photo ids in no set order, or an empty list when the range has no links.
     */
    internal fun getPhotoOfRange(rangeId: Long): List<Long> {
        val db = mDb.readableDatabase
        val cursor = db.rawQuery("SELECT photo_id FROM RangeOfPhoto WHERE range_id = $rangeId", null)
        cursor.use {
            if (cursor.moveToFirst()) {
                val res = ArrayList<Long>()
                do {
                    val id = cursor.getLong(0)
                    res += id
                } while (cursor.moveToNext())
                return res
            }
            return emptyList()
        }
    }

    /**
     * photo_id is UNIQUE, so CONFLICT_REPLACE drops any earlier link of this photo and reassigns
     * it to rangeId, keeping each photo in at most one range.
     */
    internal fun updatePhotoOfRange(rangeId: Long, photoId: Long) {
        val db = mDb.writableDatabase
        val newValues = ContentValues().apply {
            put("range_id", rangeId)
            put("photo_id", photoId)
        }
        db.insertWithOnConflict("RangeOfPhoto", null, newValues, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Removes the links first and then the range; the PhotoTripPoint rows stay, so their photos
     * can later be linked to another range.
     */
    internal fun removeTimelineRange(id: Long) {
        val db = mDb.writableDatabase
        db.delete("RangeOfPhoto", "range_id = ?", arrayOf(id.toString()))
        db.delete("TimelineRange", "id = $id", null)
    }

    internal fun loadTimelineRanges(): List<TimelineRange> {
        val db = mDb.readableDatabase
        val cursor = db.query(
            "TimelineRange",
            arrayOf("id", "country", "city", "start_date", "end_date", "home_point"),
            null,
            null,
            null,
            null,
            "id ASC"
        )
        cursor.use {
            if (cursor.moveToFirst()) {
                val res = ArrayList<TimelineRange>()
                val idIndex = cursor.getColumnIndex("id")
                val countryIndex = cursor.getColumnIndex("country")
                val cityIndex = cursor.getColumnIndex("city")
                val startDateIndex = cursor.getColumnIndex("start_date")
                val endDateIndex = cursor.getColumnIndex("end_date")
                val homePointIndex = cursor.getColumnIndex("home_point")
                do {
                    val id = cursor.getLong(idIndex)
                    val country = cursor.getString(countryIndex)
                    val city = cursor.getString(cityIndex)
                    val location = LocationInfo(country, city)
                    val startDate = LocalDate.parse(cursor.getString(startDateIndex))
                    // An open range (null end_date) is added and the loop stops there, so any rows
                    // with higher ids after an open range are not returned.
                    if (cursor.isNull(endDateIndex)) {
                        res += TimelineRange(id, location, startDate)
                        break
                    }
                    val endDate = LocalDate.parse(cursor.getString(endDateIndex))
                    val homePoint = cursor.getDouble(homePointIndex)
                    res += TimelineRange(id, location, startDate, endDate, homePoint)
                } while (cursor.moveToNext())
                return res
            }
            return emptyList()
        }
    }

    internal fun selectSpaceTimeInfos(rangeId: Long): List<SpaceTimeInfo> {
        val db = mDb.readableDatabase
        val cursor = db.rawQuery(
            """
            SELECT
            id,
            country,
            city,
            timestamp,
            date,
            trip_point
            FROM PhotoTripPoint
            WHERE id IN (
                SELECT
                photo_id
                FROM RangeOfPhoto
                WHERE range_id = $rangeId
            )
            ORDER BY timestamp ASC
            """.trimIndent(),
            null
        )
        cursor.use {
            return parseSpaceTimeInfo(cursor)
        }
    }

    /**
     * Works like selectSpaceTimeInfos but keeps only points whose date is on or before date;
     * comparing the yyyy-MM-dd text makes the bound inclusive and in calendar order.
     */
    internal fun selectSpaceTimeInfosBefore(rangeId: Long, date: LocalDate): List<SpaceTimeInfo> {
        val db = mDb.readableDatabase
        val cursor = db.rawQuery(
            """
            SELECT
            id,
            country,
            city,
            timestamp,
            date,
            trip_point
            FROM PhotoTripPoint
            WHERE id IN (
                SELECT
                photo_id
                FROM RangeOfPhoto
                WHERE range_id = $rangeId
            ) AND date <= '$date'
            ORDER BY timestamp ASC
            """.trimIndent(),
            null
        )
        cursor.use {
            return parseSpaceTimeInfo(cursor)
        }
    }

    /**
     * Paging starts from the highest point id already stored, so only cloud rows with a larger _id
     * are fetched and earlier points are not read again.
     */
    internal fun parseNewSpaceTimeInfos(): List<SpaceTimeInfo> {
        val db = mDb.readableDatabase
        val cursor = db.rawQuery("SELECT MAX(id) FROM PhotoTripPoint", null)
        var maxId = 0L
        cursor.use {
            cursor.moveToFirst()
            // An empty table makes MAX(id) NULL, which is mapped to 0 so the first page starts
            // from the lowest cloud id.
            maxId = if (cursor.isNull(0)) {
                0
            } else {
                cursor.getLong(0)
            }
        }
        val cloudItemsByStep = ArrayList<ContentValues>()
        while (true) {
            cloudItemsByStep.clear()
            DefaultLogger.fd("trip-test", "queryCloudTableByStep $maxId")
            // Each page moves maxId to the last cloud id it read, and a null result from an empty
            // page ends the loop. Replacing on conflict overwrites an existing point and resets
            // its trip_point to 0.
            maxId = queryCloudTableByStep(1000, maxId, cloudItemsByStep) ?: break
            for (values in cloudItemsByStep) {
                mDb.writableDatabase.insertWithOnConflict("PhotoTripPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
        var maxTimestamp: String? = null
        // Finds the latest timestamp among the points linked to the highest range id found in
        // RangeOfPhoto; it is null when there are no links.
        val maxTimestampCursor = db.rawQuery(
            """
            SELECT
            MAX(timestamp)
            FROM
            PhotoTripPoint
            WHERE id IN (
                SELECT
                photo_id
                FROM
                RangeOfPhoto
                WHERE range_id = (
                    SELECT
                    MAX(range_id)
                    FROM
                    RangeOfPhoto
                )
            )
            """.trimIndent(), null
        )
        maxTimestampCursor.use {
            maxTimestampCursor.moveToFirst()
            maxTimestamp = if (maxTimestampCursor.isNull(0)) null else maxTimestampCursor.getString(0)
        }
        // When maxTimestamp is null the template produces the text null IS NULL, which is true, so
        // every point is returned. Otherwise only points at or after that timestamp are kept,
        // including the last linked point itself, ordered by time.
        val cursor1 = db.rawQuery(
            """
            SELECT
            id,
            country,
            city,
            timestamp,
            date,
            trip_point
            FROM PhotoTripPoint
            WHERE
            $maxTimestamp IS NULL
            OR
            timestamp >= '$maxTimestamp'
            ORDER BY timestamp ASC
            """.trimIndent(), null
        )
        cursor1.use {
            return parseSpaceTimeInfo(cursor1)
        }
    }

    /**
     * Reads one page of at most step cloud rows with _id above lastQueriedCloudId, in ascending
     * order. A row must have a GPS latitude, a location and a positive mixedDateTime and pass the
     * localFlag and group filters. A point row is appended for each row that matches REGEX.
     * Returns the last _id read, which also counts rows the pattern skipped so paging moves past
     * them, or null for an empty page.
     */
    fun queryCloudTableByStep(step: Int, lastQueriedCloudId: Long, outList: MutableList<ContentValues>): Long? {
        val appContext = StaticContext.sGetAndroidContext()
        val queryUri =
            GalleryContract.Cloud.CLOUD_URI.buildUpon().appendQueryParameter("limit", step.toString()).build()
        val selection = "exifGPSLatitude NOT NULL AND location NOT NULL AND " +
                "_id > $lastQueriedCloudId AND mixedDateTime > 0 AND " +
                "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND " +
                "(localGroupId!=-1000) "
        val cloudTableProjection =
            arrayOf("_id", "mixedDateTime", "location")
        return SafeDBUtil.safeQuery(appContext, queryUri, cloudTableProjection, selection, null, "_id ASC") {
            if (it.moveToFirst()) {
                var maxCloudId: Long
                do {
                    val currentCloudItemId = it.getLong(0).also { maxCloudId = it }
                    val milliseconds: Long = it.getLong(1)
                    // Global builds turn the millisecond time into a date at UTC, other builds at
                    // UTC+8; a photo taken at 20:00 UTC falls on the next day under the +8 offset.
                    val timezoneOffset = if(BuildUtil.isGlobal()) 0 else 8
                    val localDate = Timestamp(milliseconds).toInstant().atZone(ZoneOffset.ofHours(timezoneOffset)).toLocalDate()
                    val location = it.getString(2)
                    DefaultLogger.fd("trip-test", "queryCloudTableByStep -> currentCloudItemId = $currentCloudItemId, location = $location, date = $localDate")
                    val found = REGEX.matchEntire(location)
                    if (found == null) {
                        DefaultLogger.fd("trip-test", "currentCloudId[$maxCloudId] not match, skip it")
                    } else {
                        val country = found.groupValues[1]
                        // The country is the first field of the match, while the city comes from
                        // TripLocationParser, given the country and the full location string.
                        val city = TripLocationParser.parseCityFromLocation(country, location)
                        val values = ContentValues()
                        values.put("id", currentCloudItemId)
                        values.put("date", localDate.toString())
                        values.put("timestamp", milliseconds)
                        values.put("country", country)
                        values.put("city", city)
                        // New points start with a neutral trip_point of 0, within the table's -1
                        // to 1 check.
                        values.put("trip_point", 0.toDouble())
                        outList.add(values)
                    }
                } while (it.moveToNext())
                return@safeQuery maxCloudId
            } else {
                return@safeQuery null
            }
        }
    }

    /**
     * Reads columns by name, so any query that selects id, country, city, date and trip_point can
     * use it. city may be null, but date must hold a yyyy-MM-dd string for LocalDate.parse. The
     * cursor is left open for the caller to close.
     */
    fun parseSpaceTimeInfo(cursor: Cursor): List<SpaceTimeInfo> {
        if (cursor.moveToFirst()) {
            val res = ArrayList<SpaceTimeInfo>()
            val idIndex = cursor.getColumnIndex("id")
            val countryIndex = cursor.getColumnIndex("country")
            val cityIndex = cursor.getColumnIndex("city")
            val dateIndex = cursor.getColumnIndex("date")
            val tripPointIndex = cursor.getColumnIndex("trip_point")
            do {
                val id = cursor.getLong(idIndex)
                val country = cursor.getString(countryIndex)
                val city = cursor.getString(cityIndex)
                val location = LocationInfo(country, city)
                val date = LocalDate.parse(cursor.getString(dateIndex))
                val tripPoint = cursor.getDouble(tripPointIndex)
                res += SpaceTimeInfo(id, location, date, tripPoint)
            } while (cursor.moveToNext())
            return res
        }
        return emptyList()
    }

    /**
     * Empties all three tables with three separate statements; wrap the call in the transaction
     * methods if a partly wiped state must not be visible.
     */
    fun clearAllData() {
        val db = mDb.writableDatabase
        db.execSQL("DELETE FROM  PhotoTripPoint WHERE 1 = 1")
        db.execSQL("DELETE FROM  RangeOfPhoto WHERE 1 = 1")
        db.execSQL("DELETE FROM  TimelineRange WHERE 1 = 1")
    }
}
