package com.miui.gallery.gallerywidget.common;

import java.util.List;

/**
 * Widget helpers (smallest version: the members that the cloud manager calls; the widget part owns the rest).
 */
public class GalleryWidgetUtils {

    /** Files changed (moved to the trash, deleted, hidden): the custom and collection widgets showing them refresh. */
    public static void checkRefreshCustomWidgetOnPicPathChanged(List<String> paths) {
        MamlWidgetUpdater.refreshCustomAndCollectionWidgetByPath(paths, "pic_path_changed");
    }
}
