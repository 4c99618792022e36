package com.miui.gallery.card.scenario.time;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Place names of the memory cards, read from a media row's location text, which the reverse geocoding writes as six
 * fields with '/' between them, country first (country/province/city/district/street/number, e.g.
 * 中国/广东省/深圳市/南山区//).
 */
public class LocationScenario {
    private static final Pattern CITY = Pattern.compile(
            "(?<country>[^/]*)/(?<province>[^/]*)/(?<city>[^/]*)/(?<rest>[^/]*/[^/]*/[^/]*)");

    /** The city of a location text; the text itself when it names no city. */
    public static String getCityNameFromLoaction(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        Matcher matcher = CITY.matcher(location.trim());
        if (matcher.matches() && !TextUtils.isEmpty(matcher.group("city"))) {
            return matcher.group("city");
        }
        return location.trim();
    }

    /**
     * The city of a media row whose location the reverse geocoder wrote with its address; "" for a row without an
     * address or a location that names no province and city.
     */
    public static String getCityName(String address, String location) {
        Matcher matcher = matchGeocoded(address, location);
        return matcher == null ? "" : matcher.group("city");
    }

    /**
     * The level above the city (province or region) of a geocoded location; "" when there is none or it
     * is the city itself (a municipality such as 中国/北京市/北京市/海淀区//).
     */
    public static String getPrefectureName(String address, String location) {
        Matcher matcher = matchGeocoded(address, location);
        if (matcher == null || TextUtils.equals(matcher.group("province"), matcher.group("city"))) {
            return "";
        }
        return matcher.group("province");
    }

    private static Matcher matchGeocoded(String address, String location) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(location)) {
            return null;
        }
        Matcher matcher = CITY.matcher(location.trim());
        if (matcher.matches() && !TextUtils.isEmpty(matcher.group("province")) && !TextUtils.isEmpty(matcher.group("city"))) {
            return matcher;
        }
        return null;
    }
}
