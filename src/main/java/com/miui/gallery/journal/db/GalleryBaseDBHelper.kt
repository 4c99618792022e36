/*
 * Loads geotagged photos from the gallery's "cloud" table into in-memory maps, groups their
 * coordinates with k-means, and turns groups that look like trips into travel cards.
 * queryCloudData fills geoList and the id, point, date and city maps. generateNewCardQuery then
 * picks k with findOptimalK and runs kMeans, which fills mClusterImageList through
 * organizeClusterImages, and passes each final centroid's image ids to analyzeDate. All state
 * lives in the fields of the shared instance held by the companion object, and construction
 * already loads every row whose dateTaken is above -1.
 */
package com.miui.gallery.journal.db

import android.util.Log
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.GalleryApp
import com.miui.gallery.journal.dbEntity.JournalDBEntity
import com.miui.gallery.provider.GalleryDBHelper
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class GalleryBaseDBHelper {
    @JvmField
    var TAG = "galleryDBHelper"
    @JvmField
    var readableDB: SupportSQLiteDatabase = GalleryDBHelper.getInstance().readableDatabase
    /**
     * Centroids closer than this, measured by Point.distance, are merged in every kMeans
     * iteration, so kMeans can return fewer than k centroids.
     */
    @JvmField
    val MIN_CLUSTER_DISTANCE = 0.012
    @JvmField
    var mImagePath = mutableMapOf<Int, String>()
    @JvmField
    var geoList = mutableListOf<Point>()
    @JvmField
    var mImageDate = mutableMapOf<Int, Long>()
    @JvmField
    var mImageLocation = mutableMapOf<Int, Point>()
    /**
     * Reverse of mImageLocation, used by organizeClusterImages to turn clustered points back into
     * image ids.
     */
    @JvmField
    var mLocationImage = mutableMapOf<Point,Int>()
    /**
     * Index of each point's nearest centroid, overwritten on every assignPointsToClusters call.
     */
    @JvmField
    var mLocationCluster = mutableMapOf<Point,Int>()
    /**
     * Keyed by centroid points from every iteration and every k tried, and not cleared in this
     * class; generateNewCardQuery reads only the entries of the final centroids.
     */
    @JvmField
    var mClusterImageList = mutableMapOf<Point,MutableList<Int>>()
    @JvmField
    var mImageCity = mutableMapOf<Int, String>()

    init {
        // Passing 1 makes the query use -1 as its time bound, so the first load is not limited by
        // the last generation time.
        queryCloudData(1)
    }

    companion object {
        @JvmField
        var self: GalleryBaseDBHelper = GalleryBaseDBHelper()

        val instance: GalleryBaseDBHelper
            get() = self
    }

    /**
     * Parses a rational degree-minute-second string; for example "30/1,15/1,36/1" gives 30 + 15/60
     * + 36/3600 = 30.26. It returns 0.0 if any part lacks exactly one slash, and throws if there
     * are fewer than three comma parts, a value is not numeric or a denominator is zero.
     */
    fun processGeoString(geoString: String): Double {
        val tempList = geoString.split(",")
        val degList = tempList[0].split("/")
        val minList = tempList[1].split("/")
        val secList = tempList[2].split("/")

        if (degList.size == 2 && minList.size == 2 && secList.size == 2) {
            // Each term is divided to 10 decimal places before the sum is rounded to 6, so
            // rounding in the parts barely moves the result.
            val degreeContribution = BigDecimal(degList[0].toDouble()).divide(BigDecimal(degList[1].toDouble()), 10, RoundingMode.HALF_UP)
            val minuteContribution = BigDecimal(minList[0].toDouble()).divide(BigDecimal(minList[1].toDouble()), 10, RoundingMode.HALF_UP).divide(BigDecimal(60), 10, RoundingMode.HALF_UP)
            val secondContribution = BigDecimal(secList[0].toDouble()).divide(BigDecimal(secList[1].toDouble()), 10, RoundingMode.HALF_UP).divide(BigDecimal(3600), 10, RoundingMode.HALF_UP)

            return degreeContribution.add(minuteContribution).add(secondContribution).setScale(6, RoundingMode.HALF_UP).toDouble()
        }
        return 0.0
    }

    fun doesDatabaseExist(): Boolean {
        try {
            // Any failure in reaching the context or the file is treated as a missing database.
            return GalleryApp.sGetAndroidContext().getDatabasePath("gallery.db").exists()
        } catch (e: Exception) {
            return false
        }
    }

    fun initLocalData() {
        // Only geoList is reset; the id-keyed maps keep earlier entries, and rows loaded again
        // overwrite them by id.
        geoList = mutableListOf()
    }

    fun queryImagePath() {
        // Reads every row, not only geotagged ones, so ids without GPS can still be resolved to a
        // path.
        val cursor = readableDB.query(
            SupportSQLiteQueryBuilder.builder("cloud").columns(arrayOf("_id", "localFile")).create())

        try {
            while (cursor.moveToNext()) {
                val id = cursor.getInt(0)
                val path = cursor.getString(1)
                mImagePath[id] = path
            }
        } catch (e: Exception) {
            Log.e(TAG, "ERROR:: ${e.message}")
        } finally {
            cursor.close()
        }
    }

    fun getLocalFileFromId(id: Int): String {
        if (!doesDatabaseExist()) return "FILE DOES NOT EXIST"
        if (!DBUtils.isHaveTable(readableDB, "cloud")) return "FILE DOES NOT EXIST"
        // The path cache is filled on first use and reloaded when an id is not found in it.
        if (!mImagePath.containsKey(id)) queryImagePath()
        return if (mImagePath.containsKey(id)) {
            mImagePath[id]!!
        } else {
            Log.d(TAG, "mImagePath: $mImagePath")
            Log.e(TAG, "ERROR: IMAGE ID:$id DOES NOT EXIST")
            "FILE DOES NOT EXIST"
        }
    }

    /**
     * Without an argument, only rows newer than the journal's last generation time are read. The
     * sort by dateTaken, then fileName, keeps geoList in capture order.
     */
    fun queryCloudData(testing: Int = 0) {
        if (!doesDatabaseExist()) return
        if (!DBUtils.isHaveTable(readableDB, "cloud")) return

        initLocalData()

        val lastTime = JournalDBHelper.getInstance().getLogLastGenerateTime()
        val time = if (testing == 1) {
            -1L
        } else {
            lastTime
        }
        val cursor = readableDB.query(
            SupportSQLiteQueryBuilder.builder("cloud").columns(arrayOf(
                "_id",
                "groupId",
                "dateTaken",
                "title",
                "description",
                "fileName",
                "exifGPSLatitude",
                "exifGPSLongitude",
                "exifGPSLatitudeRef",
                "exifGPSLongitudeRef",
                "localFile",
                "sha1",
                "location")
            )
                .selection("dateTaken > ?", arrayOf(time.toString()))
                .orderBy("dateTaken ASC, fileName ASC")
                .create())

        try {
            while (cursor.moveToNext()) {
                val id = cursor.getInt(0)
                val groupId = cursor.getInt(1)
                val dateTaken = cursor.getLong(2)
                val title = cursor.getString(3)
                val description = cursor.getString(4)
                val fileName = cursor.getString(5)
                val latitude = cursor.getString(6)
                val longitude = cursor.getString(7)
                val latitudeRef = cursor.getString(8)
                val longitudeRef = cursor.getString(9)
                val localFile = cursor.getString(10)
                val sha1 = cursor.getString(11)
                val location = cursor.getString(12)


                // Rows without coordinates never enter any map, so getPicDate and getPicCity know
                // nothing about them.
                if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) continue

                // South and west references flip the sign, so "S" with 30.26 becomes -30.26.
                val lat = processGeoString(latitude).let { if (latitudeRef == "S") -it else it }
                val lon = processGeoString(longitude).let { if (longitudeRef == "W") -it else it }
                val geoPoint = Point(lat, lon, id)

                mImageLocation[id] = geoPoint
                mImageCity[id] = location
                mImageDate[id] = dateTaken
                mLocationImage[geoPoint] = id
                geoList.add(geoPoint)
            }
        } catch (e: NullPointerException) {
            // stop reading at an incomplete row and keep what was loaded so far
        } finally {
            cursor.close()
        }
        Log.d(TAG, "geoList: " + geoList.size)
    }

    fun generateNewCardQuery() {
        queryCloudData()
        // maxK is floor(sqrt(n/4)); 100 points give 5, while 3 points give 0. findOptimalK turns 0
        // into a k of 1.
        if (geoList.size < 3) return
        val maxK = Math.sqrt(geoList.size.toDouble() / 4).toInt()
        val optimalK = findOptimalK(geoList, maxK)
        Log.d(TAG, "Optimal K: $optimalK")
        val result = kMeans(geoList, optimalK)
        for (centroid in result) {
            Log.d(TAG, "${centroid.latitude}  ${centroid.longitude}")
            mClusterImageList[centroid]?.let { analyzeDate(it, centroid) }
        }
    }

    /**
     * Groups the ids by local calendar day of dateTaken and counts photos per day; every count is
     * at least 1, so the count of days with at least one photo equals the number of days.
     */
    fun analyzeDate(imageId: List<Int>, centroid: Point) {

        val time = mutableMapOf<Int, Long>()
        imageId.forEach { time[it] = mImageDate[it]!! }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val groupedByDate = time.entries.groupBy { entry ->
            dateFormat.format(Date(entry.value))
        }.mapValues { entry ->
            entry.value.map { it.key }
        }
        val dateCount = groupedByDate.mapValues { it.value.size }
        val datas = dateCount.values.toList()


        val average = datas.average()
        val maxPics = datas.maxOrNull() ?: 0
        val daysWithMoreThan5Shots = datas.count { it >= 5 }




        dateCount.forEach { (date, photoCount) ->
            Log.d(TAG, "Date: $date, Photos: $photoCount")
        }


        // Counts of [8, 5, 2] give a maximum of 8, and two days have 5 or more, with 2*2 >= 3.
        // This classifies the place as a trip, and only the days with 8 and 5 photos become cards.
        if (maxPics >= 6 && daysWithMoreThan5Shots * 2 >= datas.size) {
            Log.d(TAG, "【可能旅行目的地】")
            val tempTravelMap = mutableMapOf<Long, MutableList<Int>>()

            groupedByDate.forEach { (date, ids) ->
                if (ids.size >= 3) {
                    // The date string is parsed back to local midnight of that day and used as the
                    // card's time; a failed parse becomes 0.
                    val darr = dateFormat.parse(date)?.time ?: 0L
                    tempTravelMap[darr] = ids.toMutableList()
                    JournalDBEntity.getInstance().insertTravelCard(darr, ids, centroid)
                }
            }
        } else if (average <= 6 && datas.count { it >= 1 } > 10) {
            Log.d(TAG, "【可能常驻地】")
            val jsonArray = JSONArray()
            groupedByDate.forEach { (date, ids) ->
                val jsonObject = JSONObject().apply {
                    put("date", date)
                    put("num", ids.size)
                }
            }
            return
        } else {
            Log.d(TAG, "【地点未知】")
        }
    }

    /**
     * Seeds centroids, then repeats mean update, merge, reassignment and SSE. It stops once SSE
     * changes by less than 0.001 or after 100 rounds, recording cluster images each round.
     */
    fun kMeans(points: List<Point>, k: Int): List<Point> {
        var centroids = initializeCentroids(points, k)
        var clusters = assignPointsToClusters(centroids, points)
        var previousSSE = Double.MAX_VALUE
        val maxIterations = 100

        for (i in 0 until maxIterations) {
            centroids = updateCentroids(clusters)
            centroids = mergeCloseCentroids(centroids, MIN_CLUSTER_DISTANCE)
            clusters = assignPointsToClusters(centroids, points)
            val currentSSE = calculateTotalSSE(centroids, clusters)

            // 檢查 SSE 變化
            if (abs(previousSSE - currentSSE) < 0.001) {
                organizeClusterImages(centroids, points)
                break
            }

            previousSSE = currentSSE
            organizeClusterImages(centroids, points)
        }

        return centroids
    }

    /**
     * k-means++ seeding: with squared distances [0, 1, 4] and a dart of 3, subtraction leaves 3,
     * then 2, then -2, so index 2 is picked. If all distances are zero, the dart is 0 and
     * points[0] is picked.
     */
    fun initializeCentroids(points: List<Point>, k: Int): List<Point> {
        val centroids = mutableListOf<Point>()
        centroids.add(points[Random.nextInt(points.size)])

        for (i in 1 until k) {
            val distances = points.map { point ->
                centroids.minOf { point.distance(it) }.pow(2)
            }
            val totalDistance = distances.sum()
            var dart = Random.nextDouble() * totalDistance

            for (j in distances.indices) {
                dart -= distances[j]
                if (dart <= 0) {
                    centroids.add(points[j])
                    break
                }
            }
        }

        return centroids
    }

    fun assignPointsToClusters(centroids: List<Point>, points: List<Point>): List<List<Point>> {
        points.forEach {
            // Ties go to the lowest centroid index, and an empty centroid list yields 0.
            val minIndex = centroids.indices.minByOrNull { i -> it.distance(centroids[i]) } ?: 0
            mLocationCluster[it] = minIndex
        }
        // Centroids with no nearest points produce no group, so the result can be shorter than
        // centroids and is not aligned with its indices.
        return points.groupBy { point ->
            centroids.minByOrNull { point.distance(it) }!!
        }.values.toList()
    }

    fun updateCentroids(clusters: List<List<Point>>): List<Point> {
        return clusters.map { points ->
            val avgX = points.map { it.latitude }.average()
            val avgY = points.map { it.longitude }.average()
            // Id -1 marks a computed centroid rather than a photo.
            Point(avgX, avgY, -1)
        }
    }

    fun calculateTotalSSE(centroids: List<Point>, clusters: List<List<Point>>): Double {
        // Each point's nearest centroid is found again instead of being taken from its group.
        return clusters.flatten().sumOf { point ->
            centroids.minOf { point.distance(it) }.pow(2)
        }
    }

    /**
     * For each close pair, the later index is dropped. With A near B and B near C but A far from
     * C, both B and C are dropped, leaving only A.
     */
    fun mergeCloseCentroids(centroids: List<Point>, minDistance: Double): List<Point> {
        val n = centroids.size
        val toRemove = mutableSetOf<Int>()

        for (i in 0 until n) {
            for (j in i + 1 until n) {
                if (centroids[i].distance(centroids[j]) < minDistance) {
                    toRemove.add(j)
                }
            }
        }

        return centroids.filterIndexed { index, _ -> !toRemove.contains(index) }
    }


    fun organizeClusterImages(centroids: List<Point>, points: List<Point>) {
        points.forEach {
            val minIndex = centroids.indices.minByOrNull { i -> it.distance(centroids[i]) } ?: 0
            if (mClusterImageList[centroids[minIndex]] == null)
                mClusterImageList[centroids[minIndex]] = mutableListOf()
            // Skips ids already listed, since this runs on every kMeans iteration and for every k
            // tried.
            if (mClusterImageList[centroids[minIndex]]!!.contains(mLocationImage[it])) return@forEach

            mClusterImageList[centroids[minIndex]]!!.add(mLocationImage[it]!!)
        }
    }

    /**
     * Runs a full kMeans for each k from 1 to maxK and keeps the lowest SSE; ties go to the
     * smaller k, and an empty range gives 1.
     */
    fun findOptimalK(points: List<Point>, maxK: Int): Int {
        val errors = (1..maxK).map {  
            val centroids = kMeans(points, it)  
            calculateTotalSSE(centroids, assignPointsToClusters(centroids, points))
        }
        return (1..maxK).zip(errors).minByOrNull { it.second }?.first ?: 1
    }

    fun getPicDate(id: Int): Long {
        // Returns -1 for ids without a loaded date, such as photos skipped for lacking GPS.
        return mImageDate[id] ?: -1L
    }

    fun getPicCity(id: Int): String {
        return mImageCity[id] ?: ""
    }
}
