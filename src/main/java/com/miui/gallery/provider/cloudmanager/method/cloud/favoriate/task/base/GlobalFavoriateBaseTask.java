/*
 * Shared database and sync helpers for the favorite add and remove tasks. Favorites rows are
 * matched by cloud_id through IN clauses built by joining the given ids into SQL text. The cloud
 * table's editedColumns is changed with SQL string replacement to add or strip one element. A
 * lookup returns cloud rows sharing a Google media id, and two methods forward a single media id
 * to GoogleSyncUtil as a favorite or unfavorite request. The subclasses call the table helpers
 * inside their transaction and the sync requests after it.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.favoriate.task.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseTask;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalCloudItem;
import com.miui.gallery.sync.google.utils.GoogleSyncUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GlobalFavoriateBaseTask extends GlobalBaseTask<GlobalCloudItem> {

    public GlobalFavoriateBaseTask(Context context, GlobalCloudItem item, Map<Long, Long> creates) {
        super(context, item, creates);
    }

    /***
     * 根据cloudIds去favorites表中查找存在的cloud id
     */
    public Set<Long> queryExistFavoritesTableById(SupportSQLiteDatabase db, List<Long> cloudIds) {
        // Duplicate ids in the input collapse in the returned set. Its size can therefore be
        // smaller than the list even when every id exists.
        Set<Long> existCloudIds = new HashSet<>(cloudIds.size());
        // The ids are joined straight into the SQL text with no bound arguments. For example, [5,
        // 9] gives cloud_id IN (5, 9).
        Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder("favorites").columns(new String[]{"cloud_id"}).selection(String.format("%s IN (%s)", "cloud_id", TextUtils.join(", ", cloudIds)), null).create());
        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    existCloudIds.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existCloudIds;
    }

    public void deleteFavoritesTableById(SupportSQLiteDatabase db, List<Long> cloudIds) {
        // Uses the same joined IN form and removes every favorites row for the given ids.
        db.delete("favorites", String.format("%s IN (%s)", "cloud_id", TextUtils.join(", ", cloudIds)), null);
    }

    /**
     * 更新标星状态
     */
    public void updateFavoriateByIds(SupportSQLiteDatabase db, List<Long> cloudIds, ContentValues update) {
        // Every matching row receives the same values, so a shared timestamp is applied to all the
        // ids.
        db.update("favorites", SQLiteDatabase.CONFLICT_NONE, update, String.format("%s IN (%s)", "cloud_id", TextUtils.join(", ", cloudIds)), null);
    }

    /**
     * 插入标星记录
     */
    public void insertFavoriateByIds(SupportSQLiteDatabase db,ContentValues insert) {
        // Inserts exactly the given values. The add task checks for an existing row first, so it
        // does not insert a second row for the same id.
        db.insert("favorites", SQLiteDatabase.CONFLICT_NONE, insert);
    }

    public void markEditColumnsFavoriate(SupportSQLiteDatabase db, long cloudId) {
        String cloud = "cloud";
        String editedColumns = "editedColumns";
        String addEditedColumn = GalleryCloudUtils.transformToEditedColumnsElement(-1);
        String where = "_id" + "='" + cloudId + "'";
        // Removes any existing copy of the element, then appends one. For example, "ab" with
        // element "b" becomes "ab", not "abb". A NULL column makes replace and || yield NULL, so
        // coalesce stores just the element.
        db.execSQL(String.format("update %s set %s=coalesce(replace(%s, '%s', '') || '%s', '%s') where %s" , cloud, editedColumns, editedColumns, addEditedColumn, addEditedColumn, addEditedColumn, where));
    }

    public void markEditColumnsWithoutFavoriate(SupportSQLiteDatabase db, long cloudId) {
        String cloud = "cloud";
        String editedColumns = "editedColumns";
        String addEditedColumn = GalleryCloudUtils.transformToEditedColumnsElement(-1);
        String where = "_id" + "='" + cloudId + "'";
        // Strips every copy of the element. A NULL column stays NULL, because replace returns
        // NULL.
        db.execSQL(String.format("update %s set %s=replace(%s, '%s', '') where %s" , cloud, editedColumns, editedColumns, addEditedColumn, where));
    }

    public List<GlobalCloudItem> querySameMediaIdCloudItems(SupportSQLiteDatabase db, String googleId) {
        // 转义单引号，避免拼接到 SQL 字符串中出错
        String escapedId = googleId == null ? null : googleId.replace("'", "''");
        // A null id would be formatted as the literal 'null'. The tasks only call this after
        // checking that the id is non-empty. Rows are kept when localFlag is NULL, is outside the
        // listed values, or is 0 with serverStatus 'custom' or 'recovery'.
        return queryCloudBySelection(db, String.format("google_media_id = '%s' AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))", escapedId));
    }

    public void notifySyncFavoriate(String googlId) {
        // Wraps the single id in a one-element list and passes false, the same as the unfavorite
        // request.
        GoogleSyncUtil.INSTANCE.requestFavorite(Arrays.asList(googlId), false);
    }

    public void notifySyncUnFavoriate(String googlId) {
        GoogleSyncUtil.INSTANCE.requestUnFavorite(Arrays.asList(googlId), false);
    }

}
