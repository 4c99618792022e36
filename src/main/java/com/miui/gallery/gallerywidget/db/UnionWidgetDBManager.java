/*
 * Thin access layer that hands union widget entities to GalleryEntityManager for insert, update
 * and lookup by unionWidgetId. Its only state is the shared instance, created lazily.
 */
package com.miui.gallery.gallerywidget.db;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.util.StringUtils;

public class UnionWidgetDBManager {
    public static UnionWidgetDBManager S_INSTANCE = null;

    public static UnionWidgetDBManager getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (S_INSTANCE == null) {
            S_INSTANCE = new UnionWidgetDBManager();
        }
        return S_INSTANCE;
    }

    public void add(final UnionWidgetDBEntity entity) {
        GalleryEntityManager.getInstance().insert(entity);
    }

    public void update(final UnionWidgetDBEntity entity) {
        GalleryEntityManager.getInstance().update(entity);
    }

    /**
     * 根据unionWidgetId，获得UnionWidgetDBEntity
     * @param unionWidgetId
     * @return 可能返回为null
     */
    public UnionWidgetDBEntity queryByUnionWidgetId(String unionWidgetId) {
        // A null or empty id returns null without touching the database.
        if (StringUtils.isEmpty(unionWidgetId)) {
            return null;
        }
        return GalleryEntityManager.getInstance().find(UnionWidgetDBEntity.class, new String[]{unionWidgetId});
    }
}
