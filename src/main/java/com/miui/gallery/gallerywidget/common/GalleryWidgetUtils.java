package com.miui.gallery.gallerywidget.common;

import com.miui.gallery.cloud.utils.CloudUtils;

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

    /** The cloud data was reset: every album widget refreshes. */
    public static void refreshCustomWidgetOnGlobalCloudReset() {
        MamlWidgetUpdater.refreshAllCollectionWidget("global_cloud_reset");
    }
}
