/*
 * Holds coordinates with an id; distance is Euclidean over the raw latitude and longitude values.
 */
package com.miui.gallery.journal.db

data class Point(val latitude: Double, val longitude: Double, val id: Int) {

    fun distance(other: Point): Double {
        return Math.sqrt(Math.pow(latitude - other.latitude, 2.0) + Math.pow(longitude - other.longitude, 2.0))
    }
}
