/*
 * Holds one journey collection's ids, place, time span and cover, and turns the span into a
 * month-range subtitle. At construction, start and end times are read through a Calendar and the
 * span is sorted into one of three subtitle kinds, which getSubTitle later formats with
 * GalleryDateUtils. The companion repeats the same sorting and formatting for callers that have
 * only the two timestamps, such as JourneyDetailViewBean. Equality covers all constructor values
 * except journeyMemberMediaCount, plus the derived year, subtitle kind and the calendar itself.
 */
package com.miui.gallery.biz.journey.data.bean.viewbean

import android.net.Uri
import com.miui.gallery.util.GalleryDateUtils
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import java.util.Calendar
import java.util.Date

class JourneyCollectionViewBean(
    val localCollectionId: String,
    val serverCollectionId: String?,
    val location: String,
    val startTime: Long,
    private val endTime: Long,
    val coverMediaId: Long,
    val coverMediaFilePath: String?,
    val journeyMemberMediaCount: Int
) {
    /**
     * Uses the default time zone and locale; after init it holds endTime when endTime is at least
     * 1, otherwise startTime, and it takes part in equals and hashCode.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private val startYear: Int

    /**
     * 0 means no end time or start and end in the same month, 1 means same year but different
     * months, 2 means different years.
     */
    private val subTitleType: Int

    init {
        // Times are epoch milliseconds, as Date expects.
        calendar.time = Date(startTime)
        startYear = calendar.get(Calendar.YEAR)
        val startMonth: Int
        val endYear: Int
        val endMonth: Int
        // An end time of 0 or below counts as no end, so the subtitle shows only the start month
        // and the end fields are never read.
        if (endTime < 1) {
            subTitleType = 0
        } else {
            startMonth = calendar.get(Calendar.MONTH)
            calendar.time = Date(endTime)
            endYear = calendar.get(Calendar.YEAR)
            endMonth = calendar.get(Calendar.MONTH)
            // Example: March to May of one year gives 1, while December of one year to January of
            // the next gives 2 even though the months are adjacent.
            if (startYear == endYear && startMonth == endMonth) {
                subTitleType = 0
            } else if (startYear == endYear) {
                subTitleType = 1
            } else {
                subTitleType = 2
            }
        }
    }

    fun getTitle(): String {
        return location
    }

    fun getSubTitle(): String {
        return when (subTitleType) {
            0 -> GalleryDateUtils.formatRelativeMonth(startTime)
            1 -> {
                val formatRelativeMonth = GalleryDateUtils.formatRelativeMonth(startTime)
                // The year is written only once: if the formatted start begins with the start
                // year's digits (say "2023"), the full start is followed by the end's month only;
                // otherwise the start shows month only and the end carries the full form.
                if (formatRelativeMonth.trim().startsWith(startYear.toString())) {
                    "${GalleryDateUtils.formatRelativeMonth(startTime)} - ${GalleryDateUtils.formatRelativeOnlyMonth(endTime)}"
                } else {
                    "${GalleryDateUtils.formatRelativeOnlyMonth(startTime)} - ${GalleryDateUtils.formatRelativeMonth(endTime)}"
                }
            }
            else -> "${GalleryDateUtils.formatRelativeMonth(startTime)} - ${GalleryDateUtils.formatRelativeMonth(endTime)}"
        }
    }

    fun getCoverPath(): String? {
        return coverMediaFilePath
    }

    /**
     * Built from the cover media id alone, independent of coverMediaFilePath, and may be null.
     */
    fun getCoverUri(): Uri? {
        return CloudUriAdapter.getDownloadUri(coverMediaId)
    }

    /**
     * The year always comes from the start time, even when the journey ends in a later year.
     */
    fun getYear(): Int {
        return startYear
    }

    companion object {
        /**
         * Same rules as the instance subtitle, but worked out on every call with a fresh Calendar
         * instead of being stored.
         */
        fun getJourneySubTitle(startTime: Long, endTime: Long): String {
            val calendar = Calendar.getInstance()
            calendar.time = Date(startTime)
            val startYear = calendar.get(Calendar.YEAR)

            val subTitleType: Int
            if (endTime < 1) {
                subTitleType = 0
            } else {
                val startMonth = calendar.get(Calendar.MONTH)
                calendar.time = Date(endTime)
                val endYear = calendar.get(Calendar.YEAR)
                val endMonth = calendar.get(Calendar.MONTH)
                if (startYear == endYear && startMonth == endMonth) {
                    subTitleType = 0
                } else if (startYear == endYear) {
                    subTitleType = 1
                } else {
                    subTitleType = 2
                }
            }

            // Kind 0 is a single month, kind 1 shares the year between both ends, and kind 2
            // prints both ends in full.
            return when (subTitleType) {
                0 -> GalleryDateUtils.formatRelativeMonth(startTime)
                1 -> {
                    val formatRelativeMonth = GalleryDateUtils.formatRelativeMonth(startTime)
                    if (formatRelativeMonth.trim().startsWith(startYear.toString())) {
                        "${GalleryDateUtils.formatRelativeMonth(startTime)} - ${GalleryDateUtils.formatRelativeOnlyMonth(endTime)}"
                    } else {
                        "${GalleryDateUtils.formatRelativeOnlyMonth(startTime)} - ${GalleryDateUtils.formatRelativeMonth(endTime)}"
                    }
                }
                else -> "${GalleryDateUtils.formatRelativeMonth(startTime)} - ${GalleryDateUtils.formatRelativeMonth(endTime)}"
            }
        }
    }


    /**
     * journeyMemberMediaCount is not compared, so beans differing only in member count are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JourneyCollectionViewBean

        if (localCollectionId != other.localCollectionId) return false
        if (serverCollectionId != other.serverCollectionId) return false
        if (location != other.location) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (coverMediaId != other.coverMediaId) return false
        if (coverMediaFilePath != other.coverMediaFilePath) return false
        if (startYear != other.startYear) return false
        if (subTitleType != other.subTitleType) return false
        // Calendar equality compares the held instant together with settings such as time zone.
        if (calendar != other.calendar) return false

        return true
    }

    /**
     * Mixes the same fields that equals compares, with null strings counting as 0.
     */
    override fun hashCode(): Int {
        var result = localCollectionId.hashCode()
        result = 31 * result + (serverCollectionId?.hashCode() ?: 0)
        result = 31 * result + location.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + coverMediaId.hashCode()
        result = 31 * result + (coverMediaFilePath?.hashCode() ?: 0)
        result = 31 * result + startYear
        result = 31 * result + subTitleType
        result = 31 * result + calendar.hashCode()
        return result
    }

    /**
     * Prints the member count even though equality ignores it.
     */
    override fun toString(): String {
        return "JourneyCollectionViewBean(localCollectionId=$localCollectionId, serverCollectionId=$serverCollectionId, location=$location, startTime=$startTime, endTime=$endTime, coverMediaId=$coverMediaId, coverMediaFilePath=$coverMediaFilePath, journeyMemberMediaCount=$journeyMemberMediaCount)"
    }


}
