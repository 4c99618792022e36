/*
 * Connects the gallery's media database with an external content provider that scores image
 * quality and keeps tags. readQualityData reads quality results in batches of 100, starting from a
 * start id saved in preferences. It writes each batch through WriteDataHelper and saves the next
 * start id. A WriteBackMonitor callback can clear the shared volatile isRunning flag, which stops
 * the loop between batches. runAiEngineQuality asks the provider to score given paths, reads the
 * results back by path with retries, and reports through Listener. Other helpers match gallery
 * paths to MediaFeatureItem records, load face clusters, insert entities, and read or write a
 * face-algorithm-executed flag locally or through a provider call.
 */
package com.miui.gallery.assistant.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.search.data.WriteDataHelper;
import com.miui.gallery.search.utils.WriteBackMonitor;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlgoUtils {

    /**
     * Receives the outcome of runAiEngineQuality: onSaveComplete after the read-back results were
     * written, onCancel when nothing came back or a step threw.
     */
    public interface Listener {
        void onCancel();
        void onSaveComplete();
    }
    private static final String TAG = "AlgoUtils";
    private static final String FACE_EXECUTED = "face_executed";
    private static final String PROVIDER_NAME = "com.miui.gallery";
    /**
     * Returns paged quality results; it is queried with selectionArgs of start id and batch size.
     */
    public static final Uri QUALITY_URI = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")
            .buildUpon().appendPath("quality_back").build();
    /**
     * Queried with one file path per selection arg to read back scores for specific files.
     */
    public static final Uri QUALITY_BACK_PATH_URI = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")
            .buildUpon().appendPath("quality_back_path").build();
    /**
     * setImageSceneInvalidToMIAI sends an update here with an empty ContentValues and the resolved
     * paths as selection args.
     */
    public static final Uri TABLE_TAG_URI = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")
            .buildUpon().appendPath("tag").build();
    public static final Uri MIAI_AUTHORITY_URI = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider");
    public static final Uri URI_READ_GALLERY_DATA = Uri.parse("content://com.miui.gallery.provider.READ_GALLERY");
    public static final Uri URI_SEARCH = Uri.parse("content://com.miui.gallery.search");
    /**
     * Shared by the readQualityData loop, stopRead and callBack. It is volatile so that a stop
     * from another thread is seen at the next loop check. It is only checked between batches, so a
     * batch already in progress always finishes.
     */
    public static volatile boolean isRunning = false;
    /**
     * Registered with WriteBackMonitor by readQualityData; screen-on and high-temperature events
     * end the read loop after the current batch.
     */
    public static final WriteBackMonitor.CallBack callBack = new WriteBackMonitor.CallBack() {
        @Override
        public void onScreenOn() {
            DefaultLogger.w(TAG, "stop read quality data because screen on");
            stopRead();
        }

        @Override
        public void onTemperatureHigh(int hot) {
            DefaultLogger.w(TAG, "stop read quality data because temp is too high " + hot);
            stopRead();
        }

        // Only clears the flag; stopping the monitor itself is left to readQualityData after its
        // loop ends.
        @Override
        public void onMonitorsStop() {
            isRunning = false;
        }
    };

    /**
     * Returns null when list is null or empty; otherwise returns a map keyed by realPath. As a
     * side effect it appends each matched _id to validMediaIds, which must be non-null and
     * mutable. If two rows share a realPath, the later row replaces the earlier one in the map,
     * but both ids are still added.
     */
    public static HashMap<String, MediaFeatureItem> getMediaFeatureListByPath(List<String> list, final List<Long> validMediaIds) {
        HashMap<String, MediaFeatureItem> map = null;
        if (BaseMiscUtil.isValid(list)) {
            // realPath uses the original file when it is valid, else the thumbnail, else the micro
            // thumbnail, so an incoming path matches whichever file is current for the row.
            String realValue = " CASE WHEN " + InternalContract.Cloud.ALIAS_ORIGIN_FILE_VALID + " THEN localFile" +
                    " WHEN " + InternalContract.Cloud.ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile ELSE microthumbfile " +
                    "END AS realPath";
            String[] projections = new String[]{
                    realValue,
                    "_id",
                    "serverType",
                    "serverId",
                    "size"
            };
            if (BaseMiscUtil.isValid(projections)) {
                for (int i = 0; i < projections.length; i++) {
                    DefaultLogger.d(TAG, "getMediaFeatureListByPath projectStr:" + projections[i]);
                }
            }
            StringBuilder pathPlaceHolder = new StringBuilder();
            // Builds one placeholder per path, e.g. three paths give "?, ?, ?", so the paths are
            // bound as arguments and never pasted into the SQL.
            for (int i=0; i<list.size(); i++) {
                pathPlaceHolder.append("?");
                if (i < list.size() - 1) {
                    pathPlaceHolder.append(", ");
                }
            }
            // Keeps rows outside group -1000 whose localFlag is null or not in the listed set; a
            // localFlag 0 row also passes the first clause if serverStatus is custom or recovery.
            // The second clause then keeps only null or 'custom' serverStatus. Paths are compared
            // without regard to case.
            String selection = "localGroupId != -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)" +
                    " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))" +
                    " AND ( serverStatus IS NULL OR serverStatus = 'custom') " +
                    " AND realPath COLLATE NOCASE IN (" + pathPlaceHolder.toString() + ")";

            String[] selectionArgs = list.toArray(new String[0]);
            if (BaseMiscUtil.isValid(selectionArgs)) {
                for (String selectionArgsPath : selectionArgs) {
                    DefaultLogger.d(TAG, "getMediaFeatureListByPath selectionArgsPath:" + selectionArgsPath);
                }
            }
            map = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    projections, selection, selectionArgs, null,
                    new SafeDBUtil.QueryHandler<HashMap<String, MediaFeatureItem>>() {
                        @Override
                        public HashMap<String, MediaFeatureItem> handle(Cursor cursor) {
                            HashMap<String, MediaFeatureItem> map = new HashMap<String, MediaFeatureItem>();
                            if (cursor != null) {
                                DefaultLogger.w(TAG, "getMediaFeatureListByPath is cursor size = " + cursor.getCount());
                                while (cursor.moveToNext()) {
                                    // Column indexes follow the projection order: 0 realPath, 1
                                    // _id, 2 serverType, 3 serverId, 4 size.
                                    MediaFeatureItem item = new MediaFeatureItem(cursor.getLong(1), cursor.getString(0), cursor.getInt(2), cursor.getLong(4));
                                    long serverId = cursor.getLong(3);
                                    // A NULL serverId reads as 0 from the cursor, so only positive
                                    // ids are copied onto the item.
                                    if (serverId > 0) {
                                        item.setServerId(serverId);
                                    }
                                    validMediaIds.add(cursor.getLong(1));
                                    map.put(cursor.getString(0), item);
                                }
                            }
                            return map;
                        }
                    });
        }
        return map;
    }

    /**
     * Returns null if the raw query gives no cursor, otherwise a list that may be empty. Only
     * version 0 rows with a clusterCenter that is non-null, not empty and not the literal text
     * 'null' are read. Rows that fromCursor cannot build are skipped, and each kept entry is
     * tagged "PEOPLE".
     */
    public static List<FaceClusterInfo> getFaceClusterInfoList() {
        List<FaceClusterInfo> faceClusterInfoList = null;
        EntityManager entityManager = GalleryEntityManager.getInstance();
        Cursor cursor = entityManager.rawQuery("SELECT * FROM FaceClusterInfo WHERE " + String.format(Locale.US, "%s=%d AND %s IS NOT NULL " +
                "AND %s != 'null' " +
                "AND %s != '' ", "version", 0, "clusterCenter", "clusterCenter", "clusterCenter"));
        if (cursor != null) {
            faceClusterInfoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                FaceClusterInfo faceClusterInfo = FaceClusterInfo.fromCursor(cursor);
                if (faceClusterInfo != null) {
                    faceClusterInfo.setClusterType("PEOPLE");
                    faceClusterInfoList.add(faceClusterInfo);
                }
            }
            BaseMiscUtil.closeSilently(cursor);
        }
        DefaultLogger.d(TAG, "getFaceClusterInfoList size:" + (BaseMiscUtil.isValid(faceClusterInfoList) ? faceClusterInfoList.size() : 0));
        return faceClusterInfoList;
    }

    /**
     * Puts wall-clock millis in the high digits and (nanoTime - timeStamp) mod 1,000,000 in the
     * low six. For example, millis 1,000 and 2,500,000 ns elapsed give 1,000,000,000 + 500,000 =
     * 1,000,500,000. Java's % keeps the sign, so a timeStamp later than nanoTime makes the low
     * part negative.
     */
    public static long generateId(long timeStamp) {
        return System.currentTimeMillis() * 1000000 + (System.nanoTime() - timeStamp) % 1000000;
    }

    /**
     * Inserts each entity on its own; with CONFLICT_IGNORE a row that breaks a unique constraint
     * is skipped and the rest are still inserted. Does nothing for a null or empty collection.
     */
    public static void insertWithIgnore(GalleryEntityManager entityManager, Collection<? extends Entity> entities) {
        if (!BaseMiscUtil.isValid(entities)) {
            return;
        }
        for (Entity entity : entities) {
            entityManager.insertWithOnConflict(entity, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Same loop as insertWithIgnore, but conflict handling is whatever entityManager.insert does.
     */
    public static void insertData(GalleryEntityManager entityManager, Collection<? extends Entity> entities) {
        if (!BaseMiscUtil.isValid(entities)) {
            return;
        }
        for (Entity entity : entities) {
            entityManager.insert(entity);
        }
    }

    /**
     * Makes up to 3 attempts and sleeps 1 s after each empty or missing result, including the
     * last, so a fully empty run takes about 3 s. Returns either null or a cursor moved to its
     * first row; the caller must close it.
     */
    public static Cursor queryQualityDataFromMiAI(int startId) {
        String[] selectionArgs = new String[2];
        // 请MiAI每次返回100条数据
        selectionArgs[0] = String.valueOf(startId);
        selectionArgs[1] = String.valueOf(100);
        int retryCount = 0;
        Cursor cursor = null;
        do {
            DefaultLogger.d(TAG, "queryQualityDataFromMiAI startId " + startId);
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(QUALITY_URI, null, null, selectionArgs, null);
            if (null == cursor || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                DefaultLogger.d(TAG, "queryQualityDataFromMiAI cursor is null");
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
                try {
                    // A caught InterruptedException is only logged; the remaining attempts still
                    // run.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "Sleep interrupted", e);
                }
            }
        } while (++retryCount < 3 && (null == cursor || cursor.getCount() <= 0 || !cursor.moveToFirst()));
        return cursor;
    }

    /**
     * Blocks the calling thread until a batch comes back short or stopRead clears isRunning. The
     * hot value is passed on as-is to WriteBackMonitor.start. The start id is re-read from
     * preferences on every pass, so progress survives across runs.
     */
    public static void readQualityData(int hot) {
        boolean hasMoreData = true;
        isRunning = true;
        // 开启监听
        final WriteBackMonitor wbm = WriteBackMonitor.getInstance();
        wbm.start(callBack, hot);

        while (hasMoreData && isRunning) {
            //读取画质分
            int startId = GalleryPreferences.ImageFeaturePref.getImageFeatureStartId();
            Cursor cursor = queryQualityDataFromMiAI(startId);
            // 没有数据或返回不足100条，说明没有更多数据了
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() < 100) {
                hasMoreData = false;
                DefaultLogger.d(TAG, "readQualityData hasMoreData false");
            }
            // A full batch of 100 rows is written and the loop goes on; a short batch, e.g. 37
            // rows, is still written here before the loop ends.
            if (null != cursor && cursor.moveToFirst()) {
                DefaultLogger.d(TAG, "readQualityData cursor.getCount() " + cursor.getCount());
                // 32 is the same algoType value that runAiEngineQuality sends with its request.
                Bundle bundle = WriteDataHelper.INSTANCE.writeCursorData(32, cursor);
                //存储startId
                if (null != bundle && bundle != Bundle.EMPTY && bundle.containsKey("qualityStartId")) {
                    int qualityStartId = bundle.getInt("qualityStartId");
                    DefaultLogger.d(TAG, "readQualityData qualityStartId " + qualityStartId);
                    GalleryPreferences.ImageFeaturePref.setImageFeatureStartId(qualityStartId);
                }
            }
            //关闭cursor
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 停止监听
        wbm.stop();
    }

    /**
     * Only clears the flag; readQualityData notices it at its next loop check and then stops the
     * monitor.
     */
    public static void stopRead() {
        isRunning = false;
    }

    /**
     * Same as stopRead() but logs the reason first.
     */
    public static void stopRead(String msg) {
        DefaultLogger.w(TAG, "stop read quality data because " + msg);
        isRunning = false;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns null for an empty list. It uses the same 3-try, 1-second-sleep pattern as
     * queryQualityDataFromMiAI, but the returned cursor is not moved, so it still sits before the
     * first row.
     */
    public static Cursor queryQualityDataFromMiAIByPath(ArrayList<String> pathList) {
        if (!BaseMiscUtil.isValid(pathList)) {
            return null;
        }
        String[] selectionArg = pathList.toArray(new String[pathList.size()]);
        int retryCount = 0;
        Cursor cursor = null;
        do {
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(QUALITY_BACK_PATH_URI, null, null, selectionArg, null);
            if (null == cursor || cursor.getCount() <= 0) {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "Sleep interrupted", e);
                }
            }
        } while (++retryCount < 3 && (null == cursor || cursor.getCount() <= 0));
        return cursor;
    }

    /**
     * Writes the local preference under FACE_EXECUTED, the key that setFaceAlgoExecuted(Bundle)
     * reads, so the two methods pair up across the provider call.
     */
    public static Bundle getFaceAlgoExecuted() {
        Bundle bundle = new Bundle();
        boolean isFaceExecuted = GalleryPreferences.GalleryFacePref.getGalleryFaceAlgoExecuted();
        bundle.putBoolean(FACE_EXECUTED, isFaceExecuted);
        DefaultLogger.d(TAG, "getFaceAlgoExecuted getGalleryFaceAlgoExecuted " + isFaceExecuted);
        return bundle;
    }

    /**
     * Returns null when the provider call throws, for example when the search provider cannot be
     * found.
     */
    public static Bundle getFaceAlgoExecutedFromIPC() {
        DefaultLogger.d(TAG, "getFaceAlgoExecutedFromIPC");
        Bundle bundle = null;
        try {
            bundle = GalleryApp.sGetAndroidContext().getContentResolver().call(URI_SEARCH, "method_query_face_executed", PROVIDER_NAME, null);
        } catch (Exception exception) {
            DefaultLogger.w(TAG, "getFaceAlgoExecutedFromIPC not found");
        }
        return bundle;
    }

    public static void setFaceAlgoExecuted(boolean faceExecuted) {
        DefaultLogger.d(TAG, "setFaceAlgoExecuted faceAlgoExecuted " + faceExecuted);
        GalleryPreferences.GalleryFacePref.setGalleryFaceAlgoExecuted(faceExecuted);
    }

    /**
     * A null bundle or a missing key leaves the stored preference unchanged rather than resetting
     * it to false.
     */
    public static void setFaceAlgoExecuted(Bundle extras) {
        if (extras == null || !extras.containsKey(FACE_EXECUTED)) {
            AlgoProgressManager.w(TAG, "setFaceAlgoExecuted extras invalid");
            return;
        }
        DefaultLogger.d(TAG, "setFaceAlgoExecuted extras " + extras.getBoolean(FACE_EXECUTED, false));
        setFaceAlgoExecuted(extras.getBoolean(FACE_EXECUTED, false));
    }

    /**
     * Failures of the provider call are only logged; the caller gets no error.
     */
    public static void setFaceAlgoExecutedFromIPC(boolean faceExecuted) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FACE_EXECUTED, faceExecuted);
        DefaultLogger.d(TAG, "setFaceAlgoExecutedFromIPC " + faceExecuted);
        try {
            GalleryApp.sGetAndroidContext().getContentResolver().call(URI_SEARCH, "method_query_set_executed", PROVIDER_NAME, bundle);
        } catch (Exception exception) {
            DefaultLogger.w(TAG, "setFaceAlgoExecutedFromIPC exception " + exception.getMessage());
        }
    }

    /**
     * Each entry is matched against _id, not a file path. The rows are turned into realPath
     * values, and only those are sent to TABLE_TAG_URI.
     */
    public static void setImageSceneInvalidToMIAI(List<String> paths) {
        if (!BaseMiscUtil.isValid(paths))
            return;

        String realValue = " CASE WHEN " + InternalContract.Cloud.ALIAS_ORIGIN_FILE_VALID + " THEN localFile" +
                " WHEN " + InternalContract.Cloud.ALIAS_THUMBNAIL_VALID + " THEN thumbnailFile ELSE microthumbfile " +
                "END AS realPath";
        String[] projections = new String[]{
                realValue,
                "_id",
                "serverType"
        };
        // One placeholder per id, e.g. three ids give "_id IN (?,?,?)".
        String selection = "_id IN (" + String.join(",", Collections.nCopies(paths.size(), "?")) + ")";
        String[] selectionArgs = paths.toArray(new String[0]);
        String[] tagPaths = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                projections, selection, selectionArgs, null,
                new SafeDBUtil.QueryHandler<String[]>() {
                    @Override
                    public String[] handle(Cursor cursor) {
                        if (cursor != null && cursor.moveToFirst()) {
                            // The array is sized from getCount, so each row fills exactly one slot
                            // in cursor order.
                            String[] results = new String[cursor.getCount()];
                            int i = 0;
                            do {
                                DefaultLogger.i(TAG, "setImageSceneInvalidToMIAI " + cursor.getLong(1) + "," + cursor.getString(0));
                                results[i++] = cursor.getString(0);
                            } while (cursor.moveToNext());
                            return results;
                        }
                        return new String[0];
                    }
                });
        // The tag update is skipped when no rows matched.
        if (BaseMiscUtil.isValid(tagPaths)) {
            GalleryApp.sGetAndroidContext().getContentResolver().update(TABLE_TAG_URI, new ContentValues(), null, tagPaths);
        }
    }

    /**
     * Only calls when AiCoreSupportHelper reports support; an exception from the call is logged
     * and swallowed.
     */
    public static void notifyMiAIUpdateLocation() {
        if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo()) {
            try {
                GalleryApp.sGetAndroidContext().getContentResolver().call(MIAI_AUTHORITY_URI, "method_update_location", "test", null);
            } catch (Exception e) {
                DefaultLogger.w(TAG, "notifyMiAIUpdateLocation exception:" + e.getMessage());
            }
        }
    }

    /**
     * Items with no usable path are dropped. If no paths remain, the method returns without
     * calling the listener. Otherwise it requests scoring, reads the results back by path, writes
     * them, and signals onSaveComplete, or onCancel when the read-back is empty or any step
     * throws.
     */
    public static void runAiEngineQuality(List<MediaFeatureItem> mediaFeatureItems, Listener listener) {
        if (!BaseMiscUtil.isValid(mediaFeatureItems)) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (MediaFeatureItem item : mediaFeatureItems) {
            String path = getMediaFeaturePath(item);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        if (!BaseMiscUtil.isValid(paths)) {
            return;
        }
        DefaultLogger.d(TAG, "runAiEngineQuality filePaths.size:" + paths.size());
        Bundle bundle = new Bundle();
        bundle.putInt("Capability", 5001);
        bundle.putStringArrayList("filePathList", paths);
        bundle.putInt("algoType", 32);
        try {
            // If the provider returns a null Bundle, call.getInt throws and control goes to the
            // catch, which calls onCancel.
            Bundle call = GalleryApp.sGetAndroidContext().getContentResolver().call(MIAI_AUTHORITY_URI, "method_runQuality", PROVIDER_NAME, bundle);
            DefaultLogger.d(TAG, "runAiEngineQuality algoType:" + call.getInt("algoType"));
            Cursor cursor = queryQualityDataFromMiAIByPath(paths);
            if (cursor == null || cursor.getCount() <= 0) {
                DefaultLogger.d(TAG, "runAiEngineQuality queryQualityDataFromMiAIByPath is null");
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }
            DefaultLogger.d(TAG, "runAiEngineQuality queryQualityDataFromMiAIByPath size:" + cursor.getCount());
            // The same writer and algoType as readQualityData, so results for specific paths are
            // stored the same way as paged results.
            WriteDataHelper.INSTANCE.writeCursorData(32, cursor);
            if (listener != null) {
                listener.onSaveComplete();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onCancel();
            }
            DefaultLogger.i(TAG, "exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Prefers the original path and falls back to the thumbnail only when the original is null or
     * empty; returns null for a null item and may still return null or empty.
     */
    public static String getMediaFeaturePath(MediaFeatureItem item) {
        if (item == null) {
            return null;
        }
        String path = item.getOriginPath();
        if (TextUtils.isEmpty(path)) {
            path = item.getThumbnailPath();
        }
        return path;
    }
}
