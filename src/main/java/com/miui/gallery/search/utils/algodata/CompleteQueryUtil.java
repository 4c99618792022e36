/*
 * Gets complete algorithm data by choosing a merge strategy for the entity class and letting it
 * run the query. It also turns gallery record keys into file paths. For sha1 lists, media id lists
 * or one media id, it reads the cloud table through SafeDBUtil.safeQuery and takes, for each row,
 * the first non-null of localFile, thumbnailFile and microthumbfile. A fresh strategy object is
 * built for each call, so no state is shared between queries.
 */
package com.miui.gallery.search.utils.algodata;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.utils.algodata.strategy.DataMergeStrategy;
import com.miui.gallery.search.utils.algodata.strategy.FeatureMergeStrategy;
import com.miui.gallery.search.utils.algodata.strategy.SceneMergeStrategy;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompleteQueryUtil {
    public static CompleteQueryUtil getInstance() {
        return CompleteQueryUtil.Holder.INSTANCE;
    }

    /**
     * 查询完整信息游标
     */
    public <T extends Entity> Cursor completeQuery(Class<T> clazz, DataMergeStrategy.QueryBuilder queryBuilder) {
        DefaultLogger.d("CompleteQueryUtil", "completeCursor cursor type = " + clazz.toString());
        DataMergeStrategy mergeStrategy = getMergeStrategy(clazz);
        if (mergeStrategy == null) {
            DefaultLogger.e("CompleteQueryUtil", "mergeStrategy == null because class is inValid");
            return null;
        }
        return mergeStrategy.query(queryBuilder);
    }

    /**
     * 获取data表和算法数据表数据合并的策略
     */
    public final <T extends Entity> DataMergeStrategy getMergeStrategy(Class<T> clazz) {
        if (clazz.equals(MediaFeature.class)) {
            return new FeatureMergeStrategy();
        } else if (clazz.equals(MediaScene.class)) {
            return new SceneMergeStrategy();
        } else {
            return null;
        }
    }

    /**
     * Null or empty input returns an empty immutable list without touching the database.
     */
    public List<String> convertSha1ToPaths(List<String> sha1List) {
        if (sha1List == null || sha1List.isEmpty()) {
            return Collections.emptyList();
        }
        // Builds one placeholder per hash, e.g. three hashes give "sha1 in (?,?,?)", and the
        // hashes are then bound as the arguments.
        String selection = "sha1 in (" + TextUtils.join(",", Collections.nCopies(sha1List.size(), "?")) + ")";
        String[] projection = new String[]{"localFile", "thumbnailFile", "microthumbfile"};

        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                projection,
                selection,
                sha1List.toArray(new String[0]),
                null,
                new SafeDBUtil.QueryHandler<List<String>>() {
                    @Override
                    public List<String> handle(Cursor cursor) {
                        try {
                            List<String> paths = new ArrayList<>();
                            // Paths come out in cursor order, not input order. Rows where all
                            // three columns are null add nothing, so the list can be shorter than
                            // the input.
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String path = cursor.getString(cursor.getColumnIndex("localFile"));
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("thumbnailFile"));
                                    }
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("microthumbfile"));
                                    }
                                    if (path != null) {
                                        paths.add(path);
                                    }
                                } while (cursor.moveToNext());
                            }
                            return paths;
                        } catch (Exception e) {
                            // Any failure while reading rows is logged, and an empty list replaces
                            // the partial one.
                            DefaultLogger.e("CompleteQueryUtil", "queryCloudDataForPaths safeQuery error\n" + e);
                        }
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * Null or empty input returns an empty immutable list with no query.
     */
    public List<String> convertMediaIdToPaths(List<Long> mediaIds) {
        if (mediaIds == null || mediaIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Ids are bound as strings. For example, [5, 9] gives "_id in (?,?)" with arguments {"5",
        // "9"}.
        String selection = "_id in (" + TextUtils.join(",", Collections.nCopies(mediaIds.size(), "?")) + ")";
        String[] projection = new String[]{"localFile", "thumbnailFile", "microthumbfile"};

        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                projection,
                selection,
                mediaIds.stream().map(String::valueOf).toArray(String[]::new),
                null,
                new SafeDBUtil.QueryHandler<List<String>>() {
                    @Override
                    public List<String> handle(Cursor cursor) {
                        try {
                            List<String> paths = new ArrayList<>();
                            // Uses the same fallback order as the sha1 version: localFile, then
                            // thumbnailFile, then microthumbfile. Fully null rows are dropped.
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String path = cursor.getString(cursor.getColumnIndex("localFile"));
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("thumbnailFile"));
                                    }
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("microthumbfile"));
                                    }
                                    if (path != null) {
                                        paths.add(path);
                                    }
                                } while (cursor.moveToNext());
                            }
                            return paths;
                        } catch (Exception e) {
                            DefaultLogger.e("CompleteQueryUtil", "queryCloudDataForPaths safeQuery error\n" + e);
                        }
                        return Collections.emptyList();
                    }
                });
    }

    public String convertMediaIdToPath(long mediaId) {
        // The long id is written straight into the selection, e.g. 42 gives "_id = 42", so no
        // selection arguments are passed.
        String selection = "_id = " + mediaId;
        String[] projection = new String[]{"localFile", "thumbnailFile", "microthumbfile"};

        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                projection,
                selection,
                null,
                null,
                new SafeDBUtil.QueryHandler<String>() {
                    @Override
                    public String handle(Cursor cursor) {
                        try {
                            String path = null;
                            // Every matching row is visited, and path is reassigned each time, so
                            // the result comes from the last row. It is null when no row matches
                            // or when that row's three columns are all null.
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    path = cursor.getString(cursor.getColumnIndex("localFile"));
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("thumbnailFile"));
                                    }
                                    if (path == null) {
                                        path = cursor.getString(cursor.getColumnIndex("microthumbfile"));
                                    }
                                } while (cursor.moveToNext());
                            }
                            return path;
                        } catch (Exception e) {
                            // A read failure is logged and reported as null, the same as finding
                            // no path.
                            DefaultLogger.e("CompleteQueryUtil", "queryCloudDataForPaths safeQuery error\n" + e);
                        }
                        return null;
                    }
                });
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    public static class Holder {
        public static final CompleteQueryUtil INSTANCE = new CompleteQueryUtil();
    }
}
