package com.miui.gallery.gallerywidget.db;

import java.util.List;

/**
 * The custom photo widgets' store (smallest version for MamlWidgetUpdater; the widget part owns the full one
 * with its entity). The custom photo widget itself (its editor and providers) is not in this build, so no such
 * widget can be placed and none has to be refreshed: the lookups answer null, as the full manager does when it
 * holds no widget.
 */
public class CustomWidgetDBManager {
    private static CustomWidgetDBManager sInstance;

    public static synchronized CustomWidgetDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomWidgetDBManager();
        }
        return sInstance;
    }

    /** Every custom widget; null when there is none. */
    public synchronized List<CustomWidgetDBEntity> findAllCustomWidgets() {
        return null;
    }

    /** The mamlIds (";"-joined) of the widgets that show one of these media; null when none does. */
    public synchronized String shouldUpdateMamlIdsById(List<Long> picIds) {
        return null;
    }

    /** The mamlIds (";"-joined) of the widgets that show one of these files; null when none does. */
    public synchronized String shouldUpdateMamlIdsByPath(List<String> picPaths) {
        return null;
    }
}
