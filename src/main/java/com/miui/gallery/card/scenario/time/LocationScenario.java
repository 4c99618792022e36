package com.miui.gallery.card.scenario.time;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Place names of the memory cards, read from a media row's location text (province, city, county as
 * the reverse geocoder writes them, e.g. 广东省深圳市南山区).
 */
public class LocationScenario {
    private static final Pattern CITY = Pattern.compile(
            "(?<province>[^省]+自治区|.*?省|.*?行政区|.*?市|.*?国)(?<city>[^市]+自治州|.*?地区|.*?行政单位|.+盟|市辖区|.*?市|.*?县)(?<rest>.*)");

    /** The city of a location text; the text itself when it names no province and city. */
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
}
