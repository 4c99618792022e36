package com.miui.gallery.gallerywidget.db;

import java.util.List;

/**
 * The recommend widgets' store (smallest version for MamlWidgetUpdater; the widget part owns the full one with
 * its entity). The recommend widget providers are not in this build, so no such widget can be placed and none
 * has to be refreshed: the lookups answer null, as the full manager does when it holds no widget.
 */
public class RecommendWidgetDBManager {
    private static RecommendWidgetDBManager sInstance;

    public static synchronized RecommendWidgetDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecommendWidgetDBManager();
        }
        return sInstance;
    }

    /** The mamlIds (";"-joined) of the widgets that show this card; null when none does. */
    public synchronized String shouldUpdateMamlIdsByCard(String type, long cardId) {
        return null;
    }

    /** Every recommend widget; null when there is none. */
    public synchronized List<RecommendWidgetDBEntity> findAllWidgetEntity() {
        return null;
    }

    /** The mamlIds (";"-joined) of every recommend widget; null when there is none. */
    public synchronized String shouldUpdateAllMamlIds() {
        return null;
    }
}
