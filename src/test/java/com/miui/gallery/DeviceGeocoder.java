package com.miui.gallery;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plain stand-in for the device's geocoding service, which the start runner (AppStart) plays: the platform
 * Geocoder's reverse lookup (getFromLocation, as the gallery's geo client calls it) answers each coordinate with
 * the nearest place of a small table (country, province, city, district), by great-circle distance. The runner's
 * -Dstart.places names the table's cities.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /** country, province, city, district, latitude, longitude. */
    static final String[][] PLACES = {
            {"China", "Guangdong", "Shenzhen", "Nanshan", "22.53", "113.93"},
            {"China", "Guangdong", "Guangzhou", "Tianhe", "23.13", "113.32"},
            {"China", "Beijing", "Beijing", "Haidian", "39.96", "116.30"},
            {"China", "Shanghai", "Shanghai", "Pudong", "31.22", "121.54"},
            {"Japan", "Tokyo", "Tokyo", "Shinjuku", "35.69", "139.70"},
            {"Japan", "Osaka", "Osaka", "Kita", "34.70", "135.50"},
            {"France", "Ile-de-France", "Paris", "Louvre", "48.86", "2.34"},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : PLACES) {
            double distance = distance(latitude, longitude, Double.parseDouble(place[4]), Double.parseDouble(place[5]));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        Address address = new Address(Locale.getDefault());
        address.setCountryName(nearest[0]);
        address.setAdminArea(nearest[1]);
        address.setLocality(nearest[2]);
        address.setSubLocality(nearest[3]);
        address.setAddressLine(0, nearest[3] + ", " + nearest[2] + ", " + nearest[1] + ", " + nearest[0]);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return maxResults > 0 ? Collections.singletonList(address) : Collections.emptyList();
    }

    /** The latitude and longitude of the table's city of this name (any case). */
    public static double[] coordinatesOf(String city) {
        for (String[] place : PLACES) {
            if (place[2].equalsIgnoreCase(city.trim())) {
                return new double[]{Double.parseDouble(place[4]), Double.parseDouble(place[5])};
            }
        }
        StringBuilder known = new StringBuilder();
        for (String[] place : PLACES) {
            known.append(known.length() == 0 ? "" : ", ").append(place[2]);
        }
        throw new IllegalArgumentException("no place " + city + " (the geocoder knows " + known + ")");
    }

    /** The central angle between two points (radians): the haversine formula. */
    private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
