package com.miui.gallery.gallerywidget.db;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The recommend widgets' store, a table of RecommendWidgetDBEntity in the gallery's entity database (written like
 * CustomAlbumWidgetDBManager). Process-wide singleton; every method is synchronized on it.
 */
public class RecommendWidgetDBManager {

    public final String TAG = "RecommendWidgetDBManager";

    private static RecommendWidgetDBManager sInstance;

    public static synchronized RecommendWidgetDBManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecommendWidgetDBManager();
        }
        return sInstance;
    }

    public synchronized boolean add(RecommendWidgetDBEntity entity) {
        if (entity == null) {
            return false;
        }
        long rowId = GalleryEntityManager.getInstance().insert(entity);
        DefaultLogger.d(TAG, "---log---add result %s", -1L != rowId);
        return -1L != rowId;
    }

    /** Copies every column of entity into the rows of this mamlId; true when one changed. */
    public synchronized boolean update(RecommendWidgetDBEntity entity, String mamlId) {
        if (entity == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        entity.onConvertToContents(values);
        int result = GalleryEntityManager.getInstance().update(RecommendWidgetDBEntity.class, values, "mamlId = ?", new String[]{mamlId});
        DefaultLogger.d(TAG, "---log---update result %b", result > 0);
        return result > 0;
    }

    /**
     * Forgets what the widget of this mamlId has shown (its picture, cards and pictures) and stamps it with
     * updateTime, so that its next query starts over.
     */
    public synchronized boolean reset(String mamlId, long updateTime) {
        if (TextUtils.isEmpty(mamlId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("picId", 0L);
        values.put("picWidth", 0);
        values.put("picHeight", 0);
        values.put("picRotation", 0);
        values.putNull("title");
        values.putNull("description");
        values.putNull("usedCardIdList");
        values.putNull("usedPicIdList");
        values.putNull("usedPicSha1List");
        values.put("updateTime", updateTime);
        int result = GalleryEntityManager.getInstance().update(RecommendWidgetDBEntity.class, values, "mamlId = ?", new String[]{mamlId});
        DefaultLogger.d(TAG, "---log---reset result %b", result > 0);
        return result > 0;
    }

    /** The entity's row (by its row id) moves to the mamlId key. */
    public synchronized boolean migrate(RecommendWidgetDBEntity entity, String key) {
        if (entity == null) {
            return false;
        }
        entity.setMamlId(key);
        ContentValues values = new ContentValues();
        values.put("mamlId", key);
        int result = GalleryEntityManager.getInstance().update(RecommendWidgetDBEntity.class, values, "_id = ?",
                new String[]{String.valueOf(entity.getRowId())});
        DefaultLogger.d(TAG, "---log---migrate result %b", result > 0);
        return result > 0;
    }

    public synchronized RecommendWidgetDBEntity findWidgetEntityByMamlId(String key) {
        return GalleryEntityManager.getInstance().find(RecommendWidgetDBEntity.class, "mamlId = ?", new String[]{key});
    }

    /** Matches the exact id or a comma-separated id list ending with it ("12" matches "5,12", not "5,412"). */
    public synchronized RecommendWidgetDBEntity findWidgetEntityByMamlIdEnd(String key) {
        return GalleryEntityManager.getInstance().find(RecommendWidgetDBEntity.class, "mamlId = ? OR mamlId LIKE ?",
                new String[]{key, "%," + key});
    }

    /** Every recommend widget. */
    public synchronized List<RecommendWidgetDBEntity> findAllWidgetEntity() {
        return GalleryEntityManager.getInstance().query(RecommendWidgetDBEntity.class, null, null);
    }

    /** The maml widgets updated in the last 30 days. */
    private List<RecommendWidgetDBEntity> findRecentMamlWidgets() {
        return GalleryEntityManager.getInstance().query(RecommendWidgetDBEntity.class, "mamlId IS NOT NULL AND updateTime >= ?",
                new String[]{String.valueOf(System.currentTimeMillis() - 30 * DateUtils.DAY_IN_MILLIS)});
    }

    /** The mamlIds (";"-joined) of the recent maml widgets that have shown this card; null when there is none. */
    public synchronized String shouldUpdateMamlIdsByCard(String type, long cardId) {
        Collection<RecommendWidgetDBEntity> widgets = findRecentMamlWidgets();
        if (!BaseMiscUtil.isValid(widgets)) {
            return null;
        }
        String mamlIds = widgets.stream().filter(t -> {
            Long[] cardIds = GalleryWidgetUtils.convertStringToLongArray(t.getUsedCardIdList());
            return cardIds != null && Arrays.asList(cardIds).contains(cardId);
        }).map(RecommendWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));
        DefaultLogger.d(TAG, "---log---shouldUpdateMamlIdsByCard type[%s] card[%s]: %s", type, cardId, mamlIds);
        return TextUtils.isEmpty(mamlIds) ? null : mamlIds;
    }

    /** The mamlIds (";"-joined) of every recent maml widget; null when there is none. */
    public synchronized String shouldUpdateAllMamlIds() {
        Collection<RecommendWidgetDBEntity> widgets = findRecentMamlWidgets();
        if (!BaseMiscUtil.isValid(widgets)) {
            return null;
        }
        return widgets.stream().map(RecommendWidgetDBEntity::getMamlId).collect(Collectors.joining(";"));
    }
}
