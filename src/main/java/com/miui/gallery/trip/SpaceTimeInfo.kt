/*
 * An immutable record of one photo's id, place, date and trip score. Equality covers all four
 * fields, so records can be matched by their content.
 */
package com.miui.gallery.trip

import java.time.LocalDate

class SpaceTimeInfo (
    val id: Long,
    val location: LocationInfo,
    val date: LocalDate,
    val tripPoint:Double,
){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpaceTimeInfo) return false

        if (id != other.id) return false
        if (location != other.location) return false
        if (date != other.date) return false
        // compareTo is used instead of != so that NaN scores count as equal and 0.0 differs from
        // -0.0, which agrees with Double.hashCode below.
        if (tripPoint.compareTo(other.tripPoint) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + tripPoint.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpaceTimeInfo(id=$id, location=$location, date=$date, tripPoint=$tripPoint)"
    }
}
