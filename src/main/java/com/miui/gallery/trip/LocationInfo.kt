/*
 * A country and city pair that is compared and hashed by both fields, so two separately built
 * instances for the same place match.
 */
package com.miui.gallery.trip

class LocationInfo (val country: String, val city: String){

    override fun equals(other: Any?): Boolean {
        if (other !is LocationInfo) {
            return false
        }

        return country == other.country && city == other.city
    }

    override fun hashCode(): Int {
        var result = country.hashCode()
        result = 31 * result + city.hashCode()
        return result
    }

    override fun toString(): String {
        // An empty city falls back to the country as the label.
        if (city.isEmpty()) {
            return country
        }

        return city
    }
}
