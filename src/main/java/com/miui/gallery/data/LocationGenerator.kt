package com.miui.gallery.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.location.Address
import android.text.TextUtils
import android.util.Pair
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes the place names of the media: each cloud row with GPS EXIF but no location gets its location
 * (country, province, city, district, street and number, '/' between them, as 中国/广东省/深圳市/南山区//) and its
 * address line from the reverse geocoder of
 * GalleryGeoClientManager (which answers nothing while the user has not allowed the lookup). clearLocation
 * drops the names so that the next run writes them again.
 */
class LocationGenerator private constructor() {
    private val running = AtomicBoolean(false)

    /** Drops the location and address of every media row that has GPS EXIF. */
    fun clearLocation() {
        val values = ContentValues()
        values.putNull("location")
        values.putNull("address")
        val count = GalleryDBHelper.getInstance().writableDatabase.update(
            "cloud", 0, values, "$GPS_SELECTION AND location IS NOT NULL", null
        )
        DefaultLogger.i(TAG, "clearLocation: %d rows", count)
    }

    /** Names the rows that lack a location, off the calling thread; a run already going is not doubled. */
    fun generateAsync(context: Context) {
        if (!running.compareAndSet(false, true)) {
            DefaultLogger.d(TAG, "generateAsync: already running")
            return
        }
        val appContext = context.applicationContext
        ThreadManager.getMiscPool().submit(ThreadPool.Job<Int> {
            try {
                generate(appContext)
            } finally {
                running.set(false)
            }
        })
    }

    /** Names the rows that lack a location; the number of rows named. */
    fun generate(context: Context): Int {
        val ids = ArrayList<Long>()
        val latLngs = ArrayList<Pair<Double, Double>>()
        val db = GalleryDBHelper.getInstance(context).writableDatabase
        db.query(
            "SELECT _id, exifGPSLatitude, exifGPSLatitudeRef, exifGPSLongitude, exifGPSLongitudeRef FROM cloud " +
                    "WHERE $GPS_SELECTION AND (location IS NULL OR location = '')"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                val latitude = toDegrees(cursor.getString(1), cursor.getString(2))
                val longitude = toDegrees(cursor.getString(3), cursor.getString(4))
                if (latitude != null && longitude != null) {
                    ids.add(cursor.getLong(0))
                    latLngs.add(Pair(latitude, longitude))
                }
            }
        }
        if (ids.isEmpty()) {
            return 0
        }
        val addresses = GalleryGeoClientManager.getInstance().batchParseAddressFromLatLngList(latLngs)
        var named = 0
        for (i in ids.indices) {
            val address = addresses.getOrNull(i) ?: continue
            val location = locationOf(address)
            if (TextUtils.isEmpty(location)) {
                continue
            }
            val values = ContentValues()
            values.put("location", location)
            values.put("address", if (address.maxAddressLineIndex >= 0) address.getAddressLine(0) else location)
            named += db.update("cloud", SQLiteDatabase.CONFLICT_NONE, values, "_id = ?", arrayOf<Any>(ids[i]))
        }
        if (named > 0) {
            context.contentResolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, false)
        }
        DefaultLogger.i(TAG, "generate: %d of %d rows named", named, ids.size)
        return named
    }

    companion object {
        private const val TAG = "LocationGenerator"
        private const val GPS_SELECTION =
            "exifGPSLatitude IS NOT NULL AND exifGPSLatitude != '' AND exifGPSLongitude IS NOT NULL AND exifGPSLongitude != ''"

        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationGenerator() }

        fun getInstance(): LocationGenerator = INSTANCE

        /**
         * The place name of an address in the form that the trip rule and the search read: six fields, '/' between
         * them, country first (country/province/city/district/street/number; a part it lacks is empty).
         */
        fun locationOf(address: Address): String {
            val parts = listOf(address.countryName, address.adminArea, address.locality ?: address.subAdminArea,
                address.subLocality, address.thoroughfare, address.subThoroughfare)
            return if (parts.all { it.isNullOrEmpty() }) "" else parts.joinToString("/") { it ?: "" }
        }

        /**
         * Degrees of an EXIF GPS value ("deg/den,min/den,sec/den"), negative for the S and W refs; null when
         * the value is not three rationals.
         */
        fun toDegrees(rational: String?, ref: String?): Double? {
            val parts = rational?.split(",") ?: return null
            if (parts.size != 3) {
                return null
            }
            var degrees = 0.0
            var unit = 1.0
            for (part in parts) {
                val fraction = part.trim().split("/")
                val numerator = fraction[0].toDoubleOrNull() ?: return null
                val denominator = if (fraction.size > 1) fraction[1].toDoubleOrNull() ?: return null else 1.0
                if (denominator == 0.0) {
                    return null
                }
                degrees += numerator / denominator / unit
                unit *= 60.0
            }
            return if (ref == "S" || ref == "W") -degrees else degrees
        }
    }
}
