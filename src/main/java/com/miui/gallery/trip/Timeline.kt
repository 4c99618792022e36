/*
 * Builds and stores a list of location ranges from per-photo records, with each pass run under one
 * lock and one database transaction. runAlgorithm rolls back the ranges that the new records
 * overlap and then appends the records in order. Appending extends the last range while the
 * location stays the same; on a change, it closes and scores that range and opens a new one. mHome
 * carries the latest home location from one append to the next.
 */
package com.miui.gallery.trip

import java.time.LocalDate

class Timeline (db: TripDatabase) {
    private val mDb: TripDatabase = db;

    private val mRanges = ArrayList<TimelineRange>()
    private val mLock = Any()


    /**
     * Null until some range scores as home. It is passed to close, so a later range at this
     * location scores 1.0.
     */
    private var mHome: LocationInfo? = null

    val ranges: List<TimelineRange>
        get() = mRanges

    init {
        synchronized(mLock) {
            mRanges.addAll(db.loadTimelineRanges())
        }
    }

    fun runAlgorithm() {
        synchronized(mLock) {
            mDb.beginTransaction()
            val spaceTimeInfos = mDb.parseNewSpaceTimeInfos()
            if (spaceTimeInfos.isNotEmpty()) {
                //rollback if needed
                val minDate = spaceTimeInfos.first().date
                rollbackLocked(minDate)

                //add new info
                for (info in spaceTimeInfos) {
                    addLastLocked(info)
                }
            } else {
                // When there is nothing new, the last range's own records are replayed into it,
                // which re-extends its end date.
                if (mRanges.isNotEmpty()) {
                    val lastRange = mRanges.last()
                    assert(lastRange.closed)
                    mDb.selectSpaceTimeInfos(lastRange.id).forEach {
                        addLastLocked(it)
                    }
                }
            }
            mDb.setTransactionSuccessful()
            mDb.endTransaction()
        }
    }

    private fun addLastLocked(info: SpaceTimeInfo) {
        var range: TimelineRange
        if (mRanges.isEmpty()) {
            // a new Range
            mRanges.add(insertTimelineRange(info.location, info.date))
        } else {
            range = mRanges.last()

            // When the location changes, the old range is closed against the current home. For
            // example, coming back to the home city scores 1.0 even after a single day.
            if (range.location != info.location) {
                range.close(mHome)
                if (range.homePoint > 0) {
                    mHome = range.location
                }
                updateTimelineRange(range)

                mRanges.add(insertTimelineRange(info.location, info.date))
            }
        }
        range = mRanges.last()
        range.updateHomePoint(info)

        updatePhotoOfRange(range.id, info.id)


        // A newly opened range has a NaN score, so this only fires for a range that was already
        // scored 1.0.
        if(range.homePoint == 1.0){
            mHome = range.location;
        }
    }

    /**
     * Walks the ranges from newest to oldest. Any range that starts after minDate is deleted. The
     * first range that ends after minDate is reopened at its start date and its records from
     * before minDate are replayed. Any other range stops the walk.
     */
    private fun rollbackLocked(minDate: LocalDate) {
        val iterator = mRanges.asReversed().iterator()
        for(it in iterator){
            when {
                it.startDate.isAfter(minDate) -> {
                    iterator.remove()
                    mDb.removeTimelineRange(it.id)
                }
                it.endDate.isAfter(minDate) -> {
                    iterator.remove()

                    val startRange = TimelineRange(
                        it.id,
                        it.location,
                        it.startDate
                    )

                    mRanges.add(startRange)

                    mDb.selectSpaceTimeInfosBefore(startRange.id, minDate).forEach {
                        addLastLocked(it)
                    }
                    return
                }
                else -> return
            }
        }
    }


    private fun insertTimelineRange(location: LocationInfo, date: LocalDate):TimelineRange {
        val id = mDb.insertTimelineRange(location, date)
        return TimelineRange(id, location, date)
    }

    private fun updateTimelineRange(range:TimelineRange){
        mDb.updateTimelineRange(range)
    }

    private fun updatePhotoOfRange(rangeId:Long,photoId:Long){
        mDb.updatePhotoOfRange(rangeId,photoId)
    }

    override fun toString(): String {
        return "{home: $mHome, ranges: $mRanges}"
    }
}
