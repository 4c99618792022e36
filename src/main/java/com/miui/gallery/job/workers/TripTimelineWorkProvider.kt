/*
 * Turns ranges found by the trip Timeline algorithm into stored journey collections with their
 * member media, run as a unique daily periodic job. The worker calls handleRealJob, which first
 * wipes trip data when no journey exists, runs the algorithm, then filters the ranges. For each
 * kept range it picks a cover, works out start and end times, and inserts the journey and its
 * members inside one transaction. A process-wide atomic flag makes overlapping runs return early.
 * Afterwards the latest committed end time is saved to preferences and the committed range ids are
 * posted as an insert event.
 */
package com.miui.gallery.job.workers

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.miui.gallery.biz.journey.data.db.JourneyCollections
import com.miui.gallery.biz.journey.data.db.JourneyDBUtils
import com.miui.gallery.biz.journey.data.db.JourneyMember
import com.miui.gallery.biz.journey.data.db.JourneyMemberDBUtils
import com.miui.gallery.biz.prefer.util.PreferUtil
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.job.IPeriodicWorkerProvider
import com.miui.gallery.job.PeriodicWorkerProvider
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.trip.Timeline
import com.miui.gallery.trip.TripDatabase
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@PeriodicWorkerProvider(unique = true, uniqueName = "com.miui.gallery.job.TripTimeline")
class TripTimelineWorkProvider : IPeriodicWorkerProvider {

    companion object {
        private const val TAG = "TripTimelineWorkProvider"
        /**
         * Shared by every call in the process; it is set by the compareAndSet below and cleared in
         * the outer finally, so early returns inside the try also release it.
         */
        private val isRunning = AtomicBoolean(false)

        fun handleRealJob(context: Context) {
            if (BuildUtil.isGlobal()) {
                DefaultLogger.i(TAG, "not support trip module in global")
                return
            }
            // Only one caller can flip false to true, so a second concurrent run logs and returns
            // without touching the flag.
            if (!isRunning.compareAndSet(false, true)) {
                DefaultLogger.fi(TAG, "a sambe job is running")
                return
            }
            try {
            // Runs before the algorithm, so when the journey table is empty the trip database is
            // cleared and the timeline is rebuilt from scratch.
            cleanTripTimeLineIfNeed(context)
            val start = SystemClock.uptimeMillis()
            DefaultLogger.fi(TAG, "handleRealJob for TripTimelineWork start")

            val tripDatabase = TripDatabase(context)
            val timeline = Timeline(TripDatabase(context))

            timeline.runAlgorithm()

            if (timeline.ranges.isEmpty()) {
                DefaultLogger.w(TAG, "timelineRange is empty, skip create journey")
                isRunning.set(false)
                return
            }

            val oldJourneyEndTime = GalleryPreferences.TripTimeLine.getTripTimeLineStampLocal()
            // Starts from the stored stamp, so the value passed to markLocalJourneyLastEndTime
            // never falls below what is already saved.
            var maxJourneyEndTime = oldJourneyEndTime
            val committedRangeIds = ArrayList<String>()

            val timelineRangeIdAndMediaIds = HashMap<Long, List<Long>>()
            // The first filter keeps a range only if homePoint is below 1, its start date is
            // strictly before its end date, and no journey already uses its id as local id, so
            // reruns skip ranges that were already turned into journeys.
            val filterTimelineRanges = timeline.ranges.filter { range ->
                //  rangeHomePoint < 1
                range.homePoint < 1 &&
                    //  rangeStartDate < rangeEndDate
                    range.startDate.isBefore(range.endDate) &&
                    //  have not exist journey
                    JourneyDBUtils.querySingleByLocalId(range.id.toString()) == null
            }.filter { range ->
                val mediaIds = tripDatabase.getPhotoOfRange(range.id)
                val ensureMediaIds = ensureMediaStatus(context, mediaIds)

                // Keeps the algorithm's order of mediaIds, dropping ids that failed the status
                // query.
                val availableMediaIds = mediaIds.filter { ensureMediaIds.contains(it) }

                // A range needs at least seven media that pass ensureMediaStatus; for example 10
                // photos of which 6 pass are dropped, while 8 of which 7 pass are kept together
                // with their id list.
                if (ensureMediaIds.size >= 7) {
                    timelineRangeIdAndMediaIds[range.id] = availableMediaIds
                    true
                } else {
                    false
                }
            }

            DefaultLogger.fi(TAG, "handleRealJob for TripTimelineWork, found ${filterTimelineRanges.size} timelineRange to insert journey")

            filterTimelineRanges.forEach { timelineRange ->
                val timelineRangeId = timelineRange.id
                // Every range that passed the second filter stored its list in the map, and that
                // list holds at least seven ids, so first() below has an element.
                val mediaIds = timelineRangeIdAndMediaIds[timelineRangeId]!!
                val imageIaaCrop = PreferUtil.getImageIaaCropByIds(mediaIds, true, false)
                val journey = JourneyCollections()
                journey.mName = timelineRange.location.toString()
                if (!imageIaaCrop.isNullOrEmpty()) {
                    // The cover is the media id with the highest mIaaScore; if no crop data is
                    // returned or the chosen key is empty, the first media id is used.
                    journey.mCoverId = imageIaaCrop.maxByOrNull { it.value.mIaaScore }?.key?.toString()

                    if (TextUtils.isEmpty(journey.mCoverId)) {
                        journey.mCoverId = mediaIds.first().toString()
                    }
                } else {
                    journey.mCoverId = mediaIds.first().toString()
                }
                // The range id becomes the journey's local id, which the first filter checks on
                // later runs and which every member row shares.
                journey.mLocalCollectionId = timelineRangeId.toString()

                // Asks the cloud table for the earliest and latest mixedDateTime among the range's
                // media in a single row.
                val startAndEndTime = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, arrayOf("MIN(mixedDateTime), MAX(mixedDateTime)"), "_id IN (${mediaIds.joinToString(",")})", null, null) {
                    if (it.moveToFirst()) it.getLong(0) to it.getLong(1) else null
                }
                // Falls back to the range dates at UTC midnight when the query gives nothing, a
                // non-positive time, or a start not before the end; for example if every photo has
                // the same mixedDateTime, first equals second and the dates are used. The fallback
                // end is the start of the end day.
                if (startAndEndTime == null || startAndEndTime.first <= 0L || startAndEndTime.second <= 0L || startAndEndTime.first >= startAndEndTime.second) {
                    journey.mStartTime =
                        timelineRange.startDate.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                    journey.mEndTime =
                        timelineRange.endDate.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                } else {
                    journey.mStartTime = startAndEndTime.first
                    journey.mEndTime = startAndEndTime.second
                }

                val journeyMembers = mediaIds.map {
                    JourneyMember().apply {
                        mLocalCollectionId = journey.mLocalCollectionId
                        mMediaId = it
                        mLocalStatus = 1
                    }
                }

                // The journey and its members are committed only when the journey insert returns a
                // positive value and the member insert count equals the list size; otherwise, or
                // on an exception, the transaction is ended without commit.
                val transaction = GalleryInfoEntityManager.getInstance().transaction
                transaction.begin()
                try {
                    val saveJourneyCollection = GalleryInfoEntityManager.getInstance().insert(journey) > 0
                    val saveJourneyMember = GalleryInfoEntityManager.getInstance().insert(journeyMembers) == journeyMembers.size
                    if (saveJourneyCollection && saveJourneyMember) {
                        transaction.commit()

                        DefaultLogger.fi(TAG, "insert journey by timelineRangeId[${journey.mLocalCollectionId}] success")
                        committedRangeIds.add(timelineRangeId.toString())
                        // Only committed journeys raise the stamp.
                        if (journey.mEndTime > maxJourneyEndTime) {
                            maxJourneyEndTime = journey.mEndTime
                        }
                    }
                } catch (e: Exception) {
                    DefaultLogger.e(TAG, "insert journey by timelineRangeId[${journey.mLocalCollectionId}] fail => ${e.message}")
                } finally {
                    // Ends the transaction on success, failure and exception alike.
                    transaction.end()
                }
            }

            // If nothing was committed, the value equals the stored stamp and the call only logs.
            markLocalJourneyLastEndTime(maxJourneyEndTime)

            // post change event
            GalleryForegroundEventHelper.postJourneyCollectionAction(
                committedRangeIds,
                IGalleryEventContract.ACTION.INSERT
            )

            DefaultLogger.fi(TAG, "handleRealJob for TripTimelineWork finish, cost: ${SystemClock.uptimeMillis() - start}ms")
            } finally {
                isRunning.set(false)
            }
        }

        /**
         * Does nothing while any journey exists.
         */
        fun cleanTripTimeLineIfNeed(context: Context) {
            val allJourney = JourneyDBUtils.queryAll()
            if (allJourney.isNotEmpty()) {
                DefaultLogger.i(TAG, "skip clean trip because journey collection exist")
                return
            }

            clearJourneyHistory(context)
            DefaultLogger.i(TAG, "clean trip time line cause no existed journey collection")
        }

        /**
         * Empties the trip database and deletes all journeys and all members.
         */
        fun clearJourneyHistory(context: Context) {
            val timelineDb = TripDatabase(context)
            timelineDb.clearAllData()
            JourneyDBUtils.deleteAll()
            JourneyMemberDBUtils.deleteAll()
        }

        fun markLocalJourneyLastEndTime(timestamp: Long) {
            // Saves only a positive timestamp that is strictly newer than the stored one, so the
            // stamp never moves backwards.
            if (timestamp > 0 && timestamp > GalleryPreferences.TripTimeLine.getTripTimeLineStampLocal()) {
                GalleryPreferences.TripTimeLine.setTripTimeLineStampLocal(timestamp)
                DefaultLogger.fi(TAG, "markLocalJourneyLastEndTime timestamp: $timestamp")
            } else {
                DefaultLogger.fi(TAG, "markLocalJourneyLastEndTime fail, invalidate timestamp: $timestamp")
            }
        }

        /**
         * Returns the subset of the given ids whose cloud rows match the localFlag, serverStatus
         * and localGroupId conditions.
         */
        fun ensureMediaStatus(context: Context, mediaIdList: List<Long>): Set<Long> {
            // Returns before the query so no empty IN list is built.
            if(mediaIdList.isEmpty()) return emptySet()

            val selection = "_id IN (${mediaIdList.joinToString(",")}) " +
                "AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) " +
                "OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) " +
                "AND (localGroupId!=-1000)"
            return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, arrayOf("_id"), selection, null, null) { cursor ->
                val availableMediaIds = HashSet<Long>()
                // A null or empty cursor gives an empty set, which makes the caller drop the
                // range.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        availableMediaIds.add(cursor.getLong(0))
                    } while (cursor.moveToNext())
                }
                availableMediaIds
            }
        }
    }

    /**
     * Runs once a day, only while the device is idle and the battery is not low.
     */
    override fun getWorkRequest(): PeriodicWorkRequest {
        return PeriodicWorkRequest.Builder(TripTimelineWorker::class.java, 1, TimeUnit.DAYS).setConstraints(
            Constraints.Builder().setRequiresDeviceIdle(true).setRequiresBatteryNotLow(true).build()
        ).build()
    }

    class TripTimelineWorker(context: Context, workerParams: WorkerParameters) : TrackedWorker(context, workerParams) {
        /**
         * Reports success whether or not any journey was created.
         */
        override fun doWork(): Result {
            handleRealJob(applicationContext)
            return Result.success()
        }
    }
}
