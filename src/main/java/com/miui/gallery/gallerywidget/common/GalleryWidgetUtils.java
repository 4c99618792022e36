package com.miui.gallery.gallerywidget.common;

import android.text.TextUtils;

import com.miui.gallery.cloud.utils.CloudUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget helpers (smallest version: the members that the cloud manager calls; the widget part owns the rest).
 */
public class GalleryWidgetUtils {

    /** Files changed (moved to the trash, deleted, hidden): the custom and collection widgets showing them refresh. */
    public static void checkRefreshCustomWidgetOnPicPathChanged(List<String> paths) {
        MamlWidgetUpdater.refreshCustomAndCollectionWidgetByPath(paths, "pic_path_changed");
    }

    /** MediaStore files changed (trashed by another app): the widgets showing their media rows refresh. */
    public static void checkRefreshCustomWidgetByMediaIdList(List<Long> mediaStoreIds) {
        MamlWidgetUpdater.refreshCustomAndCollectionWidgetById(CloudUtils.queryCloudIdsByMediaStoreIds(mediaStoreIds),
                "media_id_changed");
    }

    /** The values of a list that the widget stores keep as JSON array text; empty for no or unreadable text. */
    public static List<String> getDataList(String data) {
        List<String> list = new ArrayList<>();
        JSONArray array = parse(data);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The ids of a stored JSON array text; null for no or unreadable text. */
    public static Long[] convertStringToLongArray(String data) {
        JSONArray array = parse(data);
        if (array == null) {
            return null;
        }
        Long[] values = new Long[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
    }

    /** The strings of a stored JSON array text; empty for no or unreadable text. */
    public static String[] convertStringToStringArray(String data) {
        return getDataList(data).toArray(new String[0]);
    }

    /** How often in a row each widget (by id and kind) was updated to the same picture: key -> {picture, count}. */
    private static final java.util.Map<String, String[]> sPictureUpdates = new java.util.HashMap<>();
    /** A widget updated to the same picture this many times in a row updates too often to that picture. */
    private static final int FREQUENT_UPDATE_COUNT = 3;

    /**
     * Counts an update of a widget to a picture and tells whether the widget has now been updated to that same
     * picture {@link #FREQUENT_UPDATE_COUNT} times in a row (another picture starts the count anew).
     */
    public static synchronized boolean isPictureUpdateFrequent(int widgetId, int widgetKind, String picture) {
        String key = widgetId + "/" + widgetKind;
        String[] last = sPictureUpdates.get(key);
        int count = last != null && TextUtils.equals(last[0], picture) ? Integer.parseInt(last[1]) + 1 : 1;
        sPictureUpdates.put(key, new String[]{picture, String.valueOf(count)});
        return count >= FREQUENT_UPDATE_COUNT;
    }

    private static JSONArray parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The cloud data was reset: every album widget refreshes. */
    public static void refreshCustomWidgetOnGlobalCloudReset() {
        MamlWidgetUpdater.refreshAllCollectionWidget("global_cloud_reset");
    }
}
