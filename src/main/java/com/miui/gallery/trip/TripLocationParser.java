/*
 * Returns an empty city name for every location key and location given.
 */
package com.miui.gallery.trip;

public class TripLocationParser {
    public static String parseCityFromLocation(String locationKey, String location) {
        return "";
    }
}
