package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The custom photo widgets' store, a table of CustomWidgetDBEntity in the gallery's entity database (written like
 * CustomAlbumWidgetDBManager). Process-wide singleton; every method is synchronized on it.
 */
public class CustomWidgetDBManager {

    public final String TAG = "CustomWidgetDBManager";

    private static CustomWidgetDBManager sInstance;

    public static synchronized CustomWidgetDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomWidgetDBManager();
        }
        return sInstance;
    }

    public synchronized boolean add(CustomWidgetDBEntity entity) {
        if (entity == null) {
            return false;
        }
        long rowId = GalleryEntityManager.getInstance().insert(entity);
        DefaultLogger.d(TAG, "---log---add result %s", -1L != rowId);
        return -1L != rowId;
    }

    private boolean update(CustomWidgetDBEntity entity, String where, String[] args, String log) {
        if (entity == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        entity.onConvertToContents(values);
        int result = GalleryEntityManager.getInstance().update(CustomWidgetDBEntity.class, values, where, args);
        boolean isSuccess = result > 0;
        DefaultLogger.d(TAG, "---log---%s result %b", log, isSuccess);
        return isSuccess;
    }

    /** Copies every column of entity into the rows of this mamlId; true when one changed. */
    public synchronized boolean update(CustomWidgetDBEntity entity, String mamlId) {
        return update(entity, "mamlId = ?", new String[]{mamlId}, "update");
    }

    /** Copies every column of entity into the rows of this placed widget; true when one changed. */
    public synchronized boolean update(CustomWidgetDBEntity entity, int appWidgetId) {
        return update(entity, "widgetId = ?", new String[]{String.valueOf(appWidgetId)}, "update by widgetId");
    }

    /** Copies every column of entity into the rows of a widget edited before it was placed; true when one changed. */
    public synchronized boolean updateByWidgetTag(CustomWidgetDBEntity entity, String widgetTag) {
        return update(entity, "widgetTag = ?", new String[]{widgetTag}, "update by widgetTag");
    }

    /** An empty mamlId changes nothing; an empty cacheKey is stored as NULL. */
    public synchronized boolean updateCacheKey(String mamlId, String cacheKey) {
        if (TextUtils.isEmpty(mamlId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(cacheKey)) {
            values.putNull("cacheKey");
        } else {
            values.put("cacheKey", cacheKey);
        }
        int result = GalleryEntityManager.getInstance().update(CustomWidgetDBEntity.class, values, "mamlId = ?", new String[]{mamlId});
        DefaultLogger.d(TAG, "---log---updateCacheKey result %b", result > 0);
        return result > 0;
    }

    /** The widget edited under widgetTag was placed as appWidgetId. */
    public synchronized boolean updateAppWidgetIdByWidgetTag(int appWidgetId, String widgetTag) {
        if (TextUtils.isEmpty(widgetTag)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("widgetId", appWidgetId);
        int result = GalleryEntityManager.getInstance().update(CustomWidgetDBEntity.class, values, "widgetTag = ?", new String[]{widgetTag});
        DefaultLogger.d(TAG, "---log---updateAppWidgetIdByWidgetTag result %b", result > 0);
        return result > 0;
    }

    /** The entity's row (by its row id) moves to the mamlId key. */
    public synchronized boolean migrate(CustomWidgetDBEntity entity, String key) {
        if (entity == null) {
            return false;
        }
        entity.setMamlId(key);
        ContentValues values = new ContentValues();
        values.put("mamlId", key);
        int result = GalleryEntityManager.getInstance().update(CustomWidgetDBEntity.class, values, "_id = ?",
                new String[]{String.valueOf(entity.getRowId())});
        DefaultLogger.d(TAG, "---log---migrate result %b", result > 0);
        return result > 0;
    }

    public synchronized CustomWidgetDBEntity findWidgetEntityByMamlId(String key) {
        return GalleryEntityManager.getInstance().find(CustomWidgetDBEntity.class, "mamlId = ?", new String[]{key});
    }

    /** Matches the exact id or a comma-separated id list ending with it ("12" matches "5,12", not "5,412"). */
    public synchronized CustomWidgetDBEntity findWidgetEntityByMamlIdEnd(String key) {
        return GalleryEntityManager.getInstance().find(CustomWidgetDBEntity.class, "mamlId = ? OR mamlId LIKE ?",
                new String[]{key, "%," + key});
    }

    public synchronized CustomWidgetDBEntity findWidgetEntityByWidgetTag(String widgetTag) {
        if (TextUtils.isEmpty(widgetTag)) {
            return null;
        }
        return GalleryEntityManager.getInstance().find(CustomWidgetDBEntity.class, "widgetTag = ?", new String[]{widgetTag});
    }

    public synchronized CustomWidgetDBEntity findWidgetEntityByAppWidgetId(int appWidgetId) {
        return GalleryEntityManager.getInstance().find(CustomWidgetDBEntity.class, "widgetId = ?",
                new String[]{String.valueOf(appWidgetId)});
    }

    public synchronized void delete(String mamlId) {
        if (TextUtils.isEmpty(mamlId)) {
            return;
        }
        boolean result = GalleryEntityManager.getInstance().delete(CustomWidgetDBEntity.class, "mamlId = ?", new String[]{mamlId});
        DefaultLogger.d(TAG, "---log---delete result %s", result);
    }

    /** Every custom widget. */
    public synchronized List<CustomWidgetDBEntity> findAllCustomWidgets() {
        return GalleryEntityManager.getInstance().query(CustomWidgetDBEntity.class, null, null);
    }

    /** The maml widgets updated within updatePeriod ms before now. */
    public synchronized List<CustomWidgetDBEntity> findAllMamlWidgets(long updatePeriod) {
        EntityManager em = GalleryEntityManager.getInstance();
        return em.query(CustomWidgetDBEntity.class, "mamlId IS NOT NULL AND updateTime >= ?",
                new String[]{String.valueOf(System.currentTimeMillis() - updatePeriod)});
    }

    /**
     * The mamlIds (";"-joined) of the maml widgets updated in the last 30 days that show one of these media; null
     * for no ids or no such widget.
     */
    public synchronized String shouldUpdateMamlIdsById(List<Long> picIds) {
        if (!BaseMiscUtil.isValid(picIds)) {
            return null;
        }
        Collection<CustomWidgetDBEntity> widgets = findAllMamlWidgets(30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(widgets)) {
            return null;
        }
        String mamlIds = widgets.stream().filter(t -> {
            Long[] ids = GalleryWidgetUtils.convertStringToLongArray(t.getPicIDList());
            if (ids == null) {
                return false;
            }
            for (Long id : ids) {
                if (picIds.contains(id)) {
                    return true;
                }
            }
            return false;
        }).map(CustomWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));
        DefaultLogger.d(TAG, "---log---shouldUpdateMamlIdsById %s", mamlIds);
        return TextUtils.isEmpty(mamlIds) ? null : mamlIds;
    }

    /** As shouldUpdateMamlIdsById, for the widgets that show one of these files. */
    public synchronized String shouldUpdateMamlIdsByPath(List<String> picPaths) {
        if (!BaseMiscUtil.isValid(picPaths)) {
            return null;
        }
        Collection<CustomWidgetDBEntity> widgets = findAllMamlWidgets(30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(widgets)) {
            return null;
        }
        String mamlIds = widgets.stream()
                .filter(t -> GalleryWidgetUtils.getDataList(t.getPicPathList()).stream().anyMatch(picPaths::contains))
                .map(CustomWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));
        DefaultLogger.d(TAG, "---log---shouldUpdateMamlIdsByPath %s", mamlIds);
        return TextUtils.isEmpty(mamlIds) ? null : mamlIds;
    }
}
