/*
 * Pulls scene-tag rows in pages of 100 from an external content provider, matches each row's file
 * path to a cloud-table record, and inserts new rows as MediaScene entries. readTagData drives the
 * loop: it reads the last saved start id from shared preferences, calls queryData, and hands the
 * cursor to saveToMediaScene. saveToMediaScene drops path and tag pairs that already exist, then
 * saves the highest id it saw so the next query uses it. The volatile isRunning flag is shared
 * with the WriteBackMonitor callback, which clears it on screen-on or high temperature, so the
 * loop ends after the current page. TagDataReadLockManager keeps the two entry points from running
 * the loop at the same time.
 */
package com.miui.gallery.search.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class AlgorithmDataReadProgressManager {

    /**
     * Loop-continue flag that readTagData checks before each page. stopRead and the monitor
     * callback clear it, and volatile makes a clear from another thread visible to the loop.
     */
    public static volatile boolean isRunning = false;

    /**
     * Stores the resume point in a private preferences file. apply() writes to disk in the
     * background, but a read in the same process right after still sees the new value.
     */
    public static void saveStartId(Context context, int id) {
        context.getSharedPreferences("tag_start_id", Context.MODE_PRIVATE)
                .edit()
                .putInt("start_id", id)
                .apply();
    }

    /**
     * Returns -1 when nothing has been saved yet, and that -1 becomes the start id of the first
     * query.
     */
    public static int getLastStartId(Context context) {
        return context.getSharedPreferences("tag_start_id", Context.MODE_PRIVATE)
                .getInt("start_id", -1);
    }

    /**
     * One provider row copied into plain fields, so a whole page can be kept after the cursor
     * moves on and checked after the batch lookups.
     */
    public static class SceneDataRow {
        public int id, tag;
        public String path, pointPosition;
        public float startTime, endTime, confidence;
        public float leftTopX, leftTopY, rightBottomX, rightBottomY;

        public SceneDataRow(int id, String path, int tag,
                            float startTime, float endTime, float confidence,
                            float leftTopX, float leftTopY,
                            float rightBottomX, float rightBottomY,String pointPosition) {
            this.id = id;
            this.path = path;
            this.tag = tag;
            this.startTime = startTime;
            this.endTime = endTime;
            this.confidence = confidence;
            this.leftTopX = leftTopX;
            this.leftTopY = leftTopY;
            this.rightBottomX = rightBottomX;
            this.rightBottomY = rightBottomY;
            this.pointPosition = pointPosition;
        }
    }

     private static final String TAG = "AlgorithmDataReadProgressManager";

    /**
     * Registered with WriteBackMonitor by readTagData. Every event here only clears isRunning, so
     * the page being processed still finishes before the loop exits.
     */
    public static final WriteBackMonitor.CallBack callBack = new WriteBackMonitor.CallBack() {
        @Override
        public void onScreenOn() {
            DefaultLogger.w(TAG,"stop read tag data because screen on");
            stopRead();
        }

        @Override
        public void onTemperatureHigh(int temperature) {
            DefaultLogger.w(TAG,"stop read tag data because temp is too high " + temperature);
            stopRead();
        }

        @Override
        public void onMonitorsStop() {
            isRunning = false;
        }
    };

    /**
     * Loops until a short page, a stop request, or an empty or null result with no retries left.
     * The loop continues only after a full page of 100, so 100 rows then 37 rows means two pages
     * and then exit. With needRetry and maxRetry 3, the first three empty results each wait one
     * second, and the fourth breaks out. Returns false when retries were enabled and the count
     * reached maxRetry, and true otherwise, including after an early stop.
     */
    public static boolean readTagData(int maxRetry, boolean needRetry, int operation) {

        // Set before the monitor starts, so a callback fired during start can still clear it
        // before the first check.
        isRunning = true;
        WriteBackMonitor.getInstance().start(callBack,operation);

        int retryCount = 0;
        boolean hasMore = true;
        try {
            while (hasMore && isRunning) {
                // Re-read on every pass because saveToMediaScene stores the highest processed id
                // after each page; this is what advances the paging.
                int startId = getLastStartId(GalleryApp.sGetAndroidContext());
                Cursor cursor = queryData(startId, 100);
                if (cursor != null && cursor.getCount() != 0) {
                    try {
                        saveToMediaScene(cursor);
                        // A page shorter than the requested limit is taken as the last one.
                        hasMore = cursor.getCount() == 100;
                        if (!hasMore) {
                            DefaultLogger.w(TAG,"All data processed. No more data to query.");
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    // An empty cursor that is not null still holds resources, so it is closed
                    // before retrying or exiting.
                    if (cursor != null) cursor.close();

                    if (needRetry && retryCount < maxRetry) {
                        retryCount++;
                        DefaultLogger.w(TAG,"Cursor is " + (cursor == null ? "null" : "empty") + ". Retrying... attempt " + retryCount);
                        sleepSafe(1000);
                    } else {
                        DefaultLogger.w(TAG,"No valid data received or query failed. Exiting...");
                        break;
                    }
                }
            }
        } finally {
            // Runs on every exit path, including an exception thrown while storing a page.
            WriteBackMonitor.getInstance().stop();
        }
        if (needRetry && retryCount >= maxRetry) {
            DefaultLogger.e(TAG,"Max retry count reached.");
            return false;
        }
        return true;

    }

    /**
     * Only clears the flag; readTagData sees it at the next loop check, after the current page.
     */
    public static void stopRead() {
        isRunning = false;
    }
    public static void stopRead(String reason) {
        DefaultLogger.w(TAG,"stop read tag data because " + reason);
        isRunning = false;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Makes a single attempt with no retries, so an empty first result ends the read. Runs on the
     * caller's thread and is skipped if another read holds the lock.
     */
    public static void getTagDataFromMIAIActively(int operation) {
        boolean ran = TagDataReadLockManager.runIfNotRunning(() -> {
            DefaultLogger.d(TAG,"Start processing tag data Actively from MI AI...");
            readTagData(0, false,operation);
        });
        if (!ran) {
            DefaultLogger.w(TAG,"Skip active tag read because task is already running");
        }
    }

    /**
     * Retries an empty result up to three times, one second apart, before giving up; the boolean
     * from readTagData is discarded.
     */
    public static void getTagDataFromMIAIByNotification(int operation) {
        boolean ran = TagDataReadLockManager.runIfNotRunning(() -> {
            DefaultLogger.d(TAG,"Start processing tag data passively from MI AI...");
            readTagData(3, true,operation);
        });
        if (!ran) {
            DefaultLogger.w(TAG,"Skip passive tag read because task is already running");
        }
    }

    /**
     * Separate from the outer isRunning: this flag marks that a read task is executing, while the
     * outer one decides whether the loop continues.
     */
    public static class TagDataReadLockManager {
        public static final AtomicBoolean isRunning = new AtomicBoolean(false);

        public interface SafeReadTask {
            void run();
        }

        /**
         * compareAndSet lets only one caller flip false to true; others return false at once
         * without waiting. The reset in finally keeps an exception from the task from blocking
         * later reads.
         */
        public static boolean runIfNotRunning(SafeReadTask task) {
            if (!isRunning.compareAndSet(false, true)) {
                DefaultLogger.w(TAG, "Another task is running, skip this one");
                return false;
            }
            try {
                task.run();
            } finally {
                isRunning.set(false);
            }
            return true;
        }
    }


    /**
     * Works in three passes: copy the rows out while tracking the largest id, run two batch
     * lookups (existing path and tag keys, and cloud records by path), then build MediaScene
     * entries for rows that are new and have a cloud match. Rows with no cloud match are dropped
     * but still count toward the saved id, so they are not requested again.
     */
    public static void saveToMediaScene(Cursor cursor) {
        List<MediaScene> items = new ArrayList<>();
        List<Pair<String, Integer>> pathTagPairs = new ArrayList<>();
        Set<String> pathsToQuery = new HashSet<>();
        List<SceneDataRow> allData = new ArrayList<>();

        int maxProcessedId = -1;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String path = cursor.getString(cursor.getColumnIndex("file_path"));
                int tag = cursor.getInt(cursor.getColumnIndex("tag"));

                // Tracks the largest id regardless of the row order in the cursor.
                if (id > maxProcessedId) maxProcessedId = id;

                pathTagPairs.add(new Pair<>(path, tag));
                pathsToQuery.add(path);

                SceneDataRow row = new SceneDataRow(
                        id, path, tag,
                        cursor.getFloat(cursor.getColumnIndex("startTime")),
                        cursor.getFloat(cursor.getColumnIndex("endTime")),
                        cursor.getFloat(cursor.getColumnIndex("confidence")),
                        cursor.getFloat(cursor.getColumnIndex("leftTopX")),
                        cursor.getFloat(cursor.getColumnIndex("leftTopY")),
                        cursor.getFloat(cursor.getColumnIndex("rightBottomX")),
                        cursor.getFloat(cursor.getColumnIndex("rightBottomY")),
                        cursor.getString(cursor.getColumnIndex("point_position"))
                );
                allData.add(row);
            } while (cursor.moveToNext());
        }

        Set<String> existingKeys = queryExistingPathTagPairs(pathTagPairs);
        Map<String, CursorRow> cloudDataMap = queryCloudDataForPaths(pathsToQuery);

        int skipCount = 0;
        for (SceneDataRow row : allData) {
            // Same format as the keys from queryExistingPathTagPairs: path /a.jpg with tag 7 gives
            // "/a.jpg_7".
            String duplicateCheckKey = row.path + "_" + row.tag;
            if (existingKeys.contains(duplicateCheckKey)) {
                skipCount++;
                DefaultLogger.d(TAG, "Duplicate entry skipped - Path: " + row.path + ", Tag: " + row.tag);
                continue;
            }

            CursorRow cloudData = cloudDataMap.get(row.path);
            if (cloudData != null) {
                // serverType 2 maps to 1 and every other value to 0 for the second constructor
                // argument.
                MediaScene mediaScene = new MediaScene(
                        cloudData.id,
                        cloudData.serverType == 2 ? 1 : 0,
                        row.path,
                        cloudData.size
                );
                mediaScene.setSceneTag(row.tag);
                mediaScene.setStartTime(row.startTime);
                mediaScene.setEndTime(row.endTime);
                mediaScene.setConfidence(row.confidence);
                mediaScene.setIsQuickResult(false);
                mediaScene.setHeatMapPos(row.leftTopX, row.leftTopY, row.rightBottomX, row.rightBottomY);
                mediaScene.setPointPosition(row.pointPosition);
                mediaScene.setDateTime(cloudData.dateTime);
                mediaScene.setResultFlag(0);
                items.add(mediaScene);
            }else{
                DefaultLogger.w(TAG, "No cloud data for path: " + row.path);
            }
        }

        EntityManager mediaSceneManager = GalleryEntityManager.getInstance();
        if(!items.isEmpty()){
            mediaSceneManager.insert(items);
            DefaultLogger.i(TAG, "Inserted MediaScene count: " + items.size() + ", skipped: " + skipCount);
        }else{
            DefaultLogger.w(TAG, "No MediaScene entries to insert. All skipped or null.");
        }


        // Saved only after the insert, so an exception while inserting keeps the old start id and
        // the same page is read again next time.
        if (maxProcessedId != -1 && GalleryApp.sGetAndroidContext() != null) {
            saveStartId(GalleryApp.sGetAndroidContext(), maxProcessedId);
            DefaultLogger.i(TAG, "Saved max processed id: " + maxProcessedId);
        }
    }

    /**
     * An interruption is logged and not rethrown; the interrupt status stays cleared, so the retry
     * loop carries on.
     */
    public static void sleepSafe(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            DefaultLogger.e(TAG, "Sleep interrupted", e);
        }
    }

    /**
     * Builds one query with an OR-chained clause for each pair, so 100 rows bind 200 arguments,
     * and returns the hits as "path_tag" strings. A repeated pair just repeats a clause. A null
     * cursor gives an empty set, so no row is treated as existing.
     */
    public static Set<String> queryExistingPathTagPairs(List<Pair<String, Integer>> pathTagPairs) {
        Set<String> existingPairs = new HashSet<>();
        if (pathTagPairs.isEmpty()) {
            DefaultLogger.d(TAG, "pathTagPairs is empty.");
            return existingPairs;
        }

        StringBuilder selection = new StringBuilder("SELECT mediaPath, sceneTag FROM MediaScene WHERE ");
        List<String> args = new ArrayList<>();

        for (int i = 0; i < pathTagPairs.size(); i++) {
            if (i > 0) selection.append(" OR ");
            selection.append("(mediaPath = ? AND sceneTag = ?)");
            args.add(pathTagPairs.get(i).first);
            args.add(String.valueOf(pathTagPairs.get(i).second));
        }

        String[] argsArray = args.toArray(new String[0]);
        Cursor cursor = GalleryEntityManager.getInstance()
                .rawQueryWithArgs(selection.toString(), argsArray);

        if (null != cursor) {
            try {
                DefaultLogger.d(TAG, "existing query cursor count = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    // The tag is read as an int so the key text matches the one built from the
                    // provider's int tag.
                    String key = cursor.getString(0) + "_" + cursor.getInt(1);
                    existingPairs.add(key);
                }
            } finally {
                cursor.close();
            }
        }else{
            DefaultLogger.d(TAG, "existing query back null cursor！");
        }

        return existingPairs;
    }

    // cloud
    public static class CursorRow {
        /**
         * Values copied from a cloud row in PROJECTION order; dateTime comes from mixedDateTime.
         */
        public long id;
        public int serverType;
        public long size;
        public long dateTime;

        public CursorRow(long id,int serverType,long size, long dateTime) {
            this.id = id;
            this.serverType = serverType;
            this.size = size;
            this.dateTime = dateTime;
        }
    }

    /**
     * Order matters: queryCloudDataForPaths reads these by index 0 to 5, and the last two are the
     * paths it matches on.
     */
    public static final String[] PROJECTION = {
            "_id",
            "serverType",
            "size",
            "mixedDateTime",
            "localFile",
            "thumbnailFile"
    };

    /**
     * Finds cloud rows whose localFile or thumbnailFile equals any given path, binding the path
     * list twice (3 paths give 6 arguments). Each hit is stored under each of its non-null paths,
     * so the provider's path finds it either way. If two rows share a path, the later row in the
     * cursor wins.
     */
    public static Map<String, CursorRow> queryCloudDataForPaths(Set<String> paths) {
        Map<String, CursorRow> resultMap = new HashMap<>();
        if (paths.isEmpty()) {
            DefaultLogger.d(TAG, "query cloud paths are empty !");
            return resultMap;
        }

        List<String> pathList = new ArrayList<>(paths);
        String placeholders = "(" + pathList.stream().map(p -> "?").collect(Collectors.joining(", ")) + ")";
        String selection = "localFile IN " + placeholders +
                " OR thumbnailFile IN " + placeholders;
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.addAll(pathList);
        selectionArgs.addAll(pathList);

        SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                PROJECTION, selection, selectionArgs.toArray(new String[0]), null, cursor -> {
                    if (cursor != null) {
                        DefaultLogger.d(TAG, "query from cloud cursor count : " + cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(0);
                            int serverType = cursor.getInt(1);
                            long size = cursor.getLong(2);
                            long dateTime = cursor.getLong(3);
                            String localPath = cursor.getString(4);
                            if (localPath != null) {
                                resultMap.put(localPath, new CursorRow(id, serverType, size,dateTime));
                                DefaultLogger.d(TAG, "put localPath into resultMap: " + localPath);
                            }
                            String thumbPath = cursor.getString(5);
                            if (thumbPath != null) {
                                resultMap.put(thumbPath, new CursorRow(id, serverType, size,dateTime));
                                DefaultLogger.d(TAG, "put thumbPath into resultMap: " + thumbPath);
                            }
                        }
                    }
                    return null;
                });

        return resultMap;
    }


    /**
     * Passes the start id and page size as selectionArgs with no selection string, leaving their
     * meaning to the provider. Any exception becomes a null return, which readTagData handles like
     * an empty page.
     */
    public static Cursor queryData(int queryStartId, int limit) {

        Uri uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider/tag_back");
        String[] selectionArgs = new String[]{String.valueOf(queryStartId), String.valueOf(limit)};
        Cursor cursor = null;
        try {
            cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(uri, null, null, selectionArgs, null);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "Error querying data", e);
        }
        return cursor;
    }
}
