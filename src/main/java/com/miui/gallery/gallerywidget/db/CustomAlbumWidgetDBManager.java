/*
 * Stores and queries custom album widget rows through the shared GalleryEntityManager, mostly
 * keyed by maml id. Every instance method is synchronized on the one instance returned by
 * getInstance, so calls made through it run one at a time. The writes are an insert, a full-row
 * update, an update of the cache key only, and moving a row to a new maml id by its row id. The
 * shouldUpdate methods first fetch rows with a non-null maml id updated within the last 30 days.
 * They then keep those matching the given pictures or albums and join their maml ids with
 * semicolons.
 */
package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CustomAlbumWidgetDBManager {

    public final String TAG = "CustomAlbumWidgetDBManager";

    public static CustomAlbumWidgetDBManager sInstance;

    public static synchronized CustomAlbumWidgetDBManager getInstance() {
        // The instance is created on the first call, and the static lock stops two threads from
        // each creating one.
        if (sInstance == null) {
            sInstance = new CustomAlbumWidgetDBManager();
        }
        return sInstance;
    }

    public synchronized void add(CustomAlbumWidgetDBEntity entity) {
        if (entity == null) {
            return;
        }
        // A row id of -1 is logged as a failure; the caller gets no result either way.
        long rowId = GalleryEntityManager.getInstance().insert(entity);
        DefaultLogger.d(TAG, "---log---add result %s>" + (-1L != rowId));
    }

    public synchronized boolean update(CustomAlbumWidgetDBEntity entity, String key) {
        if (entity == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Every column from the entity, widgetId included, is written to all rows whose mamlId
        // equals key. If the entity's own maml id differs from key, the matched rows take on the
        // entity's id.
        entity.onConvertToContents(values);
        EntityManager em = GalleryEntityManager.getInstance();
        int result = em.update(CustomAlbumWidgetDBEntity.class, values, "mamlId = ?", new String[]{key});

        // True when at least one row matched key; an unknown key matches zero rows and gives
        // false.
        boolean isSuccess = result > 0;
        DefaultLogger.d(TAG, "---log---update result %b", isSuccess);
        return isSuccess;
    }

    public synchronized boolean updateCacheKey(String key, String cacheKey) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        ContentValues values = new ContentValues();
        // A null or empty cacheKey clears the column to SQL NULL instead of storing an empty
        // string.
        if (TextUtils.isEmpty(cacheKey)) {
            values.putNull("cacheKey");
        } else {
            values.put("cacheKey", cacheKey);
        }
        EntityManager em = GalleryEntityManager.getInstance();
        int result = em.update(CustomAlbumWidgetDBEntity.class, values, "mamlId = ?", new String[]{key});

        boolean isSuccess = result > 0;
        DefaultLogger.d(TAG, "---log---updateCacheKey result %b", isSuccess);
        return isSuccess;
    }

    public synchronized boolean migrate(CustomAlbumWidgetDBEntity entity, String key) {
        if (entity == null) {
            return false;
        }
        // The in-memory maml id changes before the write and keeps the new value even when no row
        // is updated.
        entity.setMamlId(key);
        ContentValues values = new ContentValues();
        values.put("mamlId", key);
        // The row is picked by its row id, not by maml id, because the maml id is the value being
        // changed; for example, row id 7 gives the clause "_id = 7".
        String whereClause = String.format("%s = %s", "_id", entity.getRowId());
        int result = GalleryEntityManager.getInstance().update(CustomAlbumWidgetDBEntity.class, values, whereClause, null);
        boolean isSuccess = result > 0;
        DefaultLogger.d(TAG, "---log---migrate result %b", isSuccess);
        return isSuccess;
    }

    /**
     * Exact match only; a key stored at the end of a comma-separated list is found by
     * findWidgetEntityByMamlIdEnd.
     */
    public synchronized CustomAlbumWidgetDBEntity findWidgetEntityByMamlId(String key) {
        EntityManager em = GalleryEntityManager.getInstance();
        return em.find(CustomAlbumWidgetDBEntity.class, "mamlId = ?", new String[]{key});
    }

    // Matches either the exact id or a comma-separated id list ending with it
    public synchronized CustomAlbumWidgetDBEntity findWidgetEntityByMamlIdEnd(String key) {
        EntityManager em = GalleryEntityManager.getInstance();
        // For key "b", rows with mamlId "b" or "a,b" match, but "b,c" does not.
        return em.find(CustomAlbumWidgetDBEntity.class, "mamlId = ? OR mamlId LIKE ?", new String[]{key, "%," + key});
    }

    public synchronized void delete(String key) {
        // A null or empty key returns before any delete runs.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        EntityManager em = GalleryEntityManager.getInstance();
        boolean result = em.delete(CustomAlbumWidgetDBEntity.class, "mamlId = ?", new String[]{key});
        DefaultLogger.d(TAG, "---log---delete result %s", result);
    }

    public synchronized List<CustomAlbumWidgetDBEntity> findAllMamlWidgets(long updatePeriod) {
        EntityManager em = GalleryEntityManager.getInstance();
        // Rows with a null maml id are skipped. The cutoff is now minus updatePeriod, so with a
        // 30-day period a row last updated 31 days ago is left out.
        return em.query(CustomAlbumWidgetDBEntity.class, "mamlId IS NOT NULL AND updateTime >= ?", new String[]{String.valueOf(System.currentTimeMillis() - updatePeriod)});
    }

    public synchronized List<CustomAlbumWidgetDBEntity> findAllMamlWidgets(WidgetAlbumType type, long updatePeriod) {
        EntityManager em = GalleryEntityManager.getInstance();
        // type must not be null, because name() is called on it to match the stored albumType
        // text.
        return em.query(CustomAlbumWidgetDBEntity.class, "albumType = ? AND mamlId IS NOT NULL AND updateTime >= ?", new String[]{type.name(), String.valueOf(System.currentTimeMillis() - updatePeriod)});
    }

    public synchronized List<CustomAlbumWidgetDBEntity> findAllMamlWidgets(WidgetAlbumType type, String albumId, long updatePeriod) {
        EntityManager em = GalleryEntityManager.getInstance();
        // albumId is matched as text, on top of the type, maml id and age filters.
        return em.query(CustomAlbumWidgetDBEntity.class, "albumType = ? AND albumId = ? AND mamlId IS NOT NULL AND updateTime >= ?", new String[]{type.name(), albumId, String.valueOf(System.currentTimeMillis() - updatePeriod)});
    }

    /**
     * Returns null for an empty or invalid picIds list, when no widget was updated in the last
     * 30 days, or when nothing matches. Otherwise returns the matching mamlIds joined by ";".
     */
    public synchronized String shouldUpdateMamlIdsById(List<Long> picIds) {
        if (!BaseMiscUtil.isValid(picIds)) {
            return null;
        }
        // Fetches every recent widget row; matching against picIds happens in memory below.
        Collection<CustomAlbumWidgetDBEntity> customAlbumWidgetList = findAllMamlWidgets(30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(customAlbumWidgetList)) {
            return null;
        }
        // getPicId is boxed to Long, so contains compares by value. Example: picIds [5, 9] with
        // widgets (picId 5, "a"), (7, "b"), (9, "c") gives "a;c".
        String allUpdatedMamlId = customAlbumWidgetList.stream().filter(t -> picIds.contains(t.getPicId())).map(CustomAlbumWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));

        DefaultLogger.d(TAG, "---log---collection--shouldUpdateMamlIdsById %s", allUpdatedMamlId);

        return TextUtils.isEmpty(allUpdatedMamlId) ? null : allUpdatedMamlId;
    }

    public synchronized String shouldUpdateMamlIdsByPath(List<String> picPaths) {
        if (!BaseMiscUtil.isValid(picPaths)) {
            return null;
        }
        Collection<CustomAlbumWidgetDBEntity> customAlbumWidgetList = findAllMamlWidgets(30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(customAlbumWidgetList)) {
            return null;
        }
        // A path must match exactly, character for character, because contains uses String
        // equality.
        String allUpdatedMamlId = customAlbumWidgetList.stream().filter(t -> picPaths.contains(t.getPicPath())).map(CustomAlbumWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));

        DefaultLogger.d(TAG, "---log---collection--shouldUpdateMamlIdsByPath %s", allUpdatedMamlId);

        return TextUtils.isEmpty(allUpdatedMamlId) ? null : allUpdatedMamlId;
    }

    public synchronized String shouldUpdateMamlIdsByAlbum(WidgetAlbumType type, List<String> albumIds) {
        if (type == null || !BaseMiscUtil.isValid(albumIds)) {
            return null;
        }
        Collection<CustomAlbumWidgetDBEntity> customAlbumWidgetList = findAllMamlWidgets(type, 30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(customAlbumWidgetList)) {
            return null;
        }
        // Stored album ids are turned into decimal strings before the lookup, so albumIds entries
        // must use that form: "12" matches album 12 and "012" does not.
        String allUpdatedMamlId = customAlbumWidgetList.stream()
                .filter(t -> albumIds.contains(String.valueOf(t.getAlbumId())))
                .map(CustomAlbumWidgetDBEntity::getMamlId)
                .collect(Collectors.joining(";"));

        DefaultLogger.d(TAG, "---log---collection--shouldUpdateMamlIdsByAlbum, mamlId[%s], type[%s]", allUpdatedMamlId, type);

        // Unlike the picture variants, no match here returns an empty string rather than null.
        return allUpdatedMamlId;
    }

    public synchronized String shouldUpdateMamlIdsByAlbum(WidgetAlbumType type, String albumId) {
        if (type == null || TextUtils.isEmpty(albumId)) {
            return null;
        }
        Collection<CustomAlbumWidgetDBEntity> customAlbumWidgetList = findAllMamlWidgets(type, albumId, 30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(customAlbumWidgetList)) {
            return null;
        }
        // Type, album id and age are all filtered in SQL, so the maml id of every returned row is
        // joined.
        String allUpdatedMamlId = customAlbumWidgetList.stream()
                .map(CustomAlbumWidgetDBEntity::getMamlId)
                .collect(Collectors.joining(";"));

        DefaultLogger.d(TAG, "---log---collection--shouldUpdateMamlIdsByAlbum, mamlId[%s], type[%s], collectionId[%s]", allUpdatedMamlId, type, albumId);

        return allUpdatedMamlId;
    }

    public synchronized String shouldUpdateAllMamlIds() {
        // Covers every widget row updated within 30 days, and returns null when there are none.
        Collection<CustomAlbumWidgetDBEntity> customAlbumWidgetList = findAllMamlWidgets(30 * DateUtils.DAY_IN_MILLIS);
        if (!BaseMiscUtil.isValid(customAlbumWidgetList)) {
            return null;
        }
        String allUpdatedMamlId = customAlbumWidgetList.stream()
                .map(CustomAlbumWidgetDBEntity::getMamlId)
                .collect(Collectors.joining(";"));

        DefaultLogger.d(TAG, "---log---collection--shouldUpdateAllMamlIds, mamlId[%s]", allUpdatedMamlId);

        return allUpdatedMamlId;
    }

}
