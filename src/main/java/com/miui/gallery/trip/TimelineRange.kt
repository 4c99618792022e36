/*
 * One run of consecutive photos at a single location. While open, it has a NaN home score and its
 * end date grows with each photo; close fixes the score.
 */
package com.miui.gallery.trip

import java.time.LocalDate

class TimelineRange(id: Long, location: LocationInfo, startDate: LocalDate) {
    internal val id: Long = id
    public val location: LocationInfo = location
    public val startDate: LocalDate = startDate

    /**
     * Stays NaN until close or the stored-range constructor sets it.
     */
    var homePoint = Double.NaN
    var endDate = startDate
    var closed = false

    /**
     * Rebuilds a range that is already stored as closed, so a real score is required.
     */
    constructor(
        id: Long,
        location: LocationInfo,
        startDate: LocalDate,
        endDate: LocalDate,
        homePoint: Double
    ) :this(id, location, startDate){
        assert(!homePoint.isNaN())
        this.endDate = endDate
        this.homePoint = homePoint
        closed = true;
    }

    // A range counts as home if it matches the known home or spans more than 60 days.
    private fun calculateHomePoint(maxSensedHome: LocationInfo?): Double {
        when {
            maxSensedHome == location -> {
                return 1.0
            }
            // A start on day 0 with an end on day 60 scores 0.0, because day 60 minus 60 is day 0,
            // which is not after the start; an end on day 61 scores 1.0.
            endDate.minusDays(60).isAfter(startDate) -> {
                return 1.0
            }
            else -> {
                return 0.0
            }
        }
    }

    fun updateHomePoint(spaceTimeInfo: SpaceTimeInfo) {
        assert(spaceTimeInfo.tripPoint != 0.0)
        assert(!spaceTimeInfo.date.isBefore(startDate))

        // Only the end date moves here; the score stays unchanged until close.
        endDate = spaceTimeInfo.date
    }

    fun close(home: LocationInfo?) {
        closed = true
        homePoint = calculateHomePoint(home)
    }
}
