/*
 * Runs the image and video embedding pass over gallery media: it finds cloud-table items that have
 * no stored vision feature, computes features for them through SearchClipManager, stores each
 * result as MediaVisionFeature rows, and pushes those rows into the Lucene index in batches. Rows
 * already stored whose flag is not 0 or 3 are recomputed after the new items. A preference
 * watermark records the highest media id seen. queryMediaItem must run before the main loop
 * because it also resets or filters the Lucene state and sets mHasProcessedSuccess, which the
 * statistics calls read later.
 */
package com.miui.gallery.assistant.process;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryConstantsHelper;
import com.miui.gallery.assistant.library.LibraryDownloadTask;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.pendingtask.PendingTaskManager;
import com.miui.gallery.pendingtask.base.PendingTask;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.MediaVisionFeature;
import com.miui.gallery.search.core.source.lucene.AICoreLuceneManager;
import com.miui.gallery.search.utils.MediaVisionFeatureResultInfo;
import com.miui.gallery.search.utils.SearchClipManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.clip.ClipManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistMediaVisionFeaturePendingTask extends PendingTask<JSONObject> {
    private static final String TAG = "Algo_ExistMediaVisionFeaturePendingTask";

    /**
     * Column order matters: callers read index 0 as the id, 1 as localFile, 2 as thumbnailFile and
     * 3 as serverType.
     */
    public final static String[] FIND_PROJECTION = new String[]{
            "_id",
            "localFile",
            "thumbnailFile",
            "serverType"
    };

    /**
     * Cloud-table filter for candidates: images always qualify, while videos need a non-empty
     * localFile. It also excludes some localFlag values (localFlag 0 stays only for the two
     * serverStatus values), localGroupId -1000, and albums whose attributes have bit 16 or 2048
     * set. The thumbnail-path condition comes from AlgoProgressManager.
     */
    public static final String ALL_NEED_MEDIA_VISION_SELECTION =
            "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND localGroupId != -1000 " +
                    // 视频只要localFile不为空，不为空字符串的就能work
                    " AND (" +
                    "mimeType LIKE 'image%'" +
                    " OR (" + "mimeType LIKE 'video%'" +
                    " AND " + "localFile NOT NULL" +
                    " AND " + "localFile != ''" +
                    ")" + ")"
                    + " AND localFlag != 2 AND localGroupId NOT IN ( SELECT _id FROM album WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )"
                    + " AND " + AlgoProgressManager.IMAGE_LOCAL_THUMBANIL_PATH_NOT_NULL ;

    /**
     * Starts at the stored watermark, and queryMediaItem overwrites it with the largest _id the
     * cloud query returned, skipped rows included.
     */
    public AtomicInteger mLevel = new AtomicInteger(GalleryPreferences.AIClipPref.getClipMediaIdWaterLevel());
    public final SearchClipManager mSearchClipManager;
    /**
     * Set by queryMediaItem: false when no feature rows existed yet, otherwise true. It is
     * forwarded to the start and end statistics.
     */
    public boolean mHasProcessedSuccess = false;
    /**
     * Passed unchanged to every progress and statistics call and set only through
     * setAnalyseStatus.
     */
    public int mAnalyseStatus = 0;

    public ExistMediaVisionFeaturePendingTask(int id) {
        super(id);
        mSearchClipManager = SearchClipManager.getInstance();
    }

    @Override
    public final JSONObject parseData(byte[] bytes) throws Exception {
        // A task without stored data parses to an empty object, so process always receives a
        // non-null argument.
        return bytes == null ? new JSONObject() : new JSONObject(new String(bytes, "utf-8"));
    }

    @Override
    public final byte[] wrapData(JSONObject json) throws Exception {
        return json == null ? null : json.toString().getBytes("utf-8");
    }

    @Override
    public boolean process(JSONObject data) throws Exception {
        // The payload is ignored, and each run does one full pass with a limit argument of 10000.
        processInternal(10000);
        return false;
    }

    /**
     * Order of work: collect candidates and stale rows, make sure the clip library and vision
     * model are ready, embed new items, recompute stale rows, run one final index, then save the
     * watermark, release the manager and report. Any early return still marks progress as done.
     */
    public void processInternal(int queryLimit) {
        DefaultLogger.d(TAG, "AlgoTest Start process clip exist images processInternal");
        final long startTime = System.currentTimeMillis();
        LinkedHashMap<String, Pair<String, Integer>> needProcessItems = queryMediaItem(queryLimit);
        List<MediaVisionFeature> existTable = getExistItem();
        // The method stops early only when both lists are empty; a non-empty stale list alone is
        // enough to load the model.
        if (!BaseMiscUtil.isValid(needProcessItems) && !BaseMiscUtil.isValid(existTable)) {
            Log.i(TAG, "processInternal: no item to process!!");
            return;
        }
        // If the library cannot load, a download task is queued with the task type and library
        // ids. That task carries what is needed to come back to this work afterwards, and this run
        // ends as failed.
        if (!mSearchClipManager.initClip(0)) {
            AlgoProgressManager.e(TAG, "loadLibrary fail, schedule download task!");
            JSONObject data = new JSONObject();
            try {
                data.put("originalType", getType());
                data.put("originalData", null);
                data.put("libraryIds", GsonUtils.toString(LibraryConstantsHelper.sAISearchLibraries));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handleTaskProgress(true ,false);
            PendingTaskManager.getInstance().postTask(7, data, LibraryDownloadTask.class.getSimpleName());
            return;
        }
        if (!mSearchClipManager.getVisionInitStatus()) {
            AlgoProgressManager.e(TAG, "Vision Clip init error, return.");
            handleTaskProgress(true ,false);
            return;
        }
        ClipManager clipManager = mSearchClipManager.getClipManager();
        // When checkStatus reports -2, the Lucene info and analyse preferences are cleared before
        // any new features are indexed.
        if (clipManager.checkStatus() == -2) {
            AlgoProgressManager.e(TAG, "clipManager checkStatus ERROR_NO_INDEX and clearLuceneInfo");
            AICoreLuceneManager.Companion.clearLuceneInfo();
            GalleryPreferences.AIClipPref.resetAIClipAnalyse();
        }
        AlgoProgressManager.w(TAG, "clip needProcessItems.size:" + needProcessItems.size());
        int analysedMediaId = 0;
        int calculateSize = 0;
        int indexPerBatchCounter = 0;
        boolean notifyStats = false;
        // Keys keep ascending _id order from the LinkedHashMap, so the watermark written in each
        // batch never goes past an id that has not been visited.
        for (String mediaId : needProcessItems.keySet()) {
            if (isCancelled()) {
                DefaultLogger.d(TAG, "job canceled, return");
                break;
            }
            // Notify start statistic after 1st item analyzed done
            if (!notifyStats && calculateSize > 0) {
                handleAlgoStartStat();
                notifyStats = true;
            }

            try {
                int mediaSourceId = Integer.valueOf(mediaId);
                // The id is counted toward the watermark before the existence check, so items that
                // are skipped still raise it. A non-numeric id is logged and left out of the
                // maximum.
                analysedMediaId = Math.max(mediaSourceId, analysedMediaId);
            } catch (NumberFormatException e) {
                DefaultLogger.e(TAG, "Invalid media ID format: " + mediaId, e);
            }

            // This is checked again per item because queryMediaItem's finished set can be partial
            // if reading it failed part way.
            if (isItemExitInMediaVisionFeature(mediaId)) {
                continue;
            }
            // The integer is the serverType column, used here as the mime type.
            int mimeType = needProcessItems.get(mediaId).second;
            MediaVisionFeatureResultInfo mediaVisionFeatureResultInfo = mSearchClipManager.doVisionFeature(needProcessItems.get(mediaId).first, mimeType);
            // Each output entry becomes its own row with the map key as index. One image usually
            // gives a single key, while a video can give several.
            mediaVisionFeatureResultInfo.getOutput().forEach((index, feature) -> addVisionFeature(new MediaVisionFeature(mediaId, feature, mediaVisionFeatureResultInfo.getFlag(), mimeType, index)));
            calculateSize++;

            // Example: a mime type 2 item at position 3 triggers indexing right away and resets
            // the counter, so the next batch covers the following 20 computed items.
            indexPerBatchCounter++;
            // Index per batch, and right after every video
            if (indexPerBatchCounter >= 20 || mimeType == 2) {
                AICoreLuceneManager.Companion.indexMediaVisionSync(clipManager, 1000);
                DefaultLogger.d(TAG, "indexPerBatch " + "setClipMediaIdWaterLevel:" + analysedMediaId);
                // The watermark is saved with each batch, so a cancelled run keeps what was
                // already indexed.
                GalleryPreferences.AIClipPref.setClipMediaIdWaterLevel(analysedMediaId);
                handleTaskProgress(false ,false);
                indexPerBatchCounter = 0;
            }
        }
        if (existTable != null && existTable.size() > 0) {
            DefaultLogger.fd(TAG, "do update MediaVisionFeature");
            for (MediaVisionFeature item : existTable) {
                if (isCancelled()) {
                    DefaultLogger.d(TAG, "job canceled, break");
                    break;
                }
                // Mime type 2 rows can span several indexes, so all of them are deleted and
                // re-inserted instead of updated in place.
                if (item.getMimeType() == 2) {
                    String where = String.format("mediaId == '%s'", item.getMediaid());
                    GalleryEntityManager.getInstance().delete(MediaVisionFeature.class, where, null);
                    MediaVisionFeatureResultInfo mediaVisionFeatureResultInfo = mSearchClipManager.doVisionFeature(getPathById(item.getMediaid()), 2);
                    mediaVisionFeatureResultInfo.getOutput().forEach((index, feature) -> addVisionFeature(new MediaVisionFeature(item.getMediaid(), feature, mediaVisionFeatureResultInfo.getFlag(), 2, index)));
                } else {
                    ContentValues contentValues = new ContentValues();
                    MediaVisionFeatureResultInfo mediaVisionFeatureResultInfo = mSearchClipManager.doVisionFeature(getPathById(item.getMediaid()), item.getMimeType());
                    String where = String.format("mediaId = '%s'", item.getMediaid());
                    // Only the output entry keyed -1 is written back, which is the single-vector
                    // case that the update path expects.
                    contentValues.put("visionFeature", Arrays.toString(mediaVisionFeatureResultInfo.getOutput().get(-1L)));
                    contentValues.put("flag", mediaVisionFeatureResultInfo.getFlag());
                    GalleryEntityManager.getInstance().update(MediaVisionFeature.class, contentValues, where, null);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        // The final index flushes whatever the last partial batch and the stale-row pass left,
        // using a larger argument than the per-batch call.
        AICoreLuceneManager.Companion.indexMediaVisionSync(clipManager, 30000);
        DefaultLogger.d(TAG, "processInternal analysedMediaId:" + analysedMediaId);
        // A value of 0 means no numeric id was visited, and the stored watermark is left as it
        // was.
        if (analysedMediaId > 0) {
            DefaultLogger.d(TAG, "processInternal setClipMediaIdWaterLevel:" + analysedMediaId);
            GalleryPreferences.AIClipPref.setClipMediaIdWaterLevel(analysedMediaId);
        }
        DefaultLogger.fd(TAG, "Local Clip Result done!");
        // The clip manager is released before statistics are sent, and this happens on
        // cancellation as well.
        release();

        // An end statistic is sent only if a start statistic was sent. Whether it is the interrupt
        // or the finish statistic depends on cancellation.
        if (notifyStats && calculateSize > 0) {
            if (isCancelled()) {
                handleAlgoInterruptStat(System.currentTimeMillis() - startTime, calculateSize);
            } else {
                handleAlgoFinishStat(System.currentTimeMillis() - startTime, calculateSize);
            }
        }
        // Success is reported as not cancelled, even when some items failed to produce features.
        handleTaskProgress(true, !isCancelled());
        AlgoProgressManager.w(TAG, "AlgoTest Finish process clip exist images processInternal calculateSize:" + calculateSize + ",costTime:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Synchronized, so the forEach lambdas and any other caller never interleave transactions.
     * CONFLICT_REPLACE overwrites an existing row with the same key. Commit happens only if the
     * insert does not throw, and end always closes the transaction.
     */
    public final synchronized void addVisionFeature(MediaVisionFeature insertData) {
        if (insertData == null) {
            return;
        }
        EntityTransaction transaction = GalleryEntityManager.getInstance().getTransaction();
        transaction.begin();
        try {
            if (GalleryEntityManager.getInstance().insertWithOnConflict(insertData, SQLiteDatabase.CONFLICT_REPLACE)) {
                DefaultLogger.d(TAG, "path [%s] ExistMediaVisionFeaturePendingTask insert success!", insertData.getMediaid());
            }
            transaction.commit();
        } finally {
            transaction.end();
        }
    }

    /**
     * Any stored row for the id counts as existing, whatever its flag. An empty or null id returns
     * false without a query.
     */
    public static boolean isItemExitInMediaVisionFeature(String mediaId) {
        if (!TextUtils.isEmpty(mediaId)) {
            return BaseMiscUtil.isValid(GalleryEntityManager.getInstance().query(MediaVisionFeature.class, String.format("mediaId = '%s'", mediaId), null, null, null));
        }
        return false;
    }

    public final List<MediaVisionFeature> getExistItem() {
        EntityManager entityManager = GalleryEntityManager.getInstance();
        // Selects rows whose flag is neither 0 nor 3, which are the rows the stale pass
        // recomputes.
        String selection = String.format("flag != '%s' AND flag != '%s'", 0, 3);
        List<MediaVisionFeature> mediaVisionFeatureList;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{
                    "mediaId",
                    "mimeType"
            };
            // Grouping by mediaId gives one entry per media item even when it has several index
            // rows.
            cursor = entityManager.rawQuery(MediaVisionFeature.class, columns, selection, null, "mediaId", null, null, null);
            // Returns null, not an empty list, for no rows or on any exception; processInternal
            // checks for both.
            if (!cursor.moveToFirst()) {
                return null;
            }
            mediaVisionFeatureList = new ArrayList<>();
            do {
                MediaVisionFeature item = new MediaVisionFeature();
                item.setMediaid(cursor.getString(0));
                item.setMimeType(cursor.getInt(1));
                mediaVisionFeatureList.add(item);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Log.e(TAG, "getExistItem: ", e);
            return null;
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return mediaVisionFeatureList;
    }

    /**
     * Reads every stored mediaId into a set, then reads the cloud table and keeps only ids not in
     * that set. For each kept id it stores its path and serverType.
     */
    public final LinkedHashMap<String, Pair<String, Integer>> queryMediaItem(int queryLimit) {
        Set<Long> finishedSet = new HashSet<>();
        EntityManager entityManager = GalleryEntityManager.getInstance();
        String columnId = "mediaId";
        Cursor cursor = null;
        try {
            String[] columns = new String[]{columnId};
            cursor = entityManager.rawQuery(MediaVisionFeature.class, columns, null, null, columnId, null, null, null);
            // A getString that does not parse as a long throws and ends collection. The ids read
            // before that point stay in the set.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    finishedSet.add(Long.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return whole sql result
            DefaultLogger.w(TAG, "queryMediaItem error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        DefaultLogger.fd(TAG, "already finished size: " + finishedSet.size());

        // An empty feature table means a fresh start, so the Lucene info and analyse preferences
        // are cleared.
        if (finishedSet.size() == 0) {
            AICoreLuceneManager.Companion.clearLuceneInfo();
            GalleryPreferences.AIClipPref.resetAIClipAnalyse();
            mHasProcessedSuccess = false;
        } else {
            // The Lucene side is given a copy of the ids that have stored features.
            AICoreLuceneManager.Companion.filterVisionInfo(new HashSet<>(finishedSet));
            mHasProcessedSuccess = true;
        }

        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                FIND_PROJECTION,
                ALL_NEED_MEDIA_VISION_SELECTION,
                null, "_id ASC ",
                (cursor1 -> {
                    LinkedHashMap<String, Pair<String, Integer>> itemPath = new LinkedHashMap<>();
                    if (cursor1 == null || cursor1.getCount() <= 0) {
                        return itemPath;
                    }
                    // Example: cloud ids 5, 7 and 9, with 7 already finished, give tmpLevel 9 and
                    // a map with keys "5" and "9".
                    int tmpLevel = 0;
                    while (cursor1.moveToNext()) {
                        tmpLevel = Math.max(tmpLevel, cursor1.getInt(0));
                        if (finishedSet.contains(cursor1.getLong(0))) {
                            continue;
                        }
                        // localFile is preferred over thumbnailFile. A row where both are empty is
                        // dropped, but it still counts toward tmpLevel.
                        if (!TextUtils.isEmpty(cursor1.getString(1))) {
                            itemPath.put(cursor1.getString(0), new Pair<>(cursor1.getString(1), cursor1.getInt(3)));
                        } else if (!TextUtils.isEmpty(cursor1.getString(2))) {
                            itemPath.put(cursor1.getString(0), new Pair<>(cursor1.getString(2), cursor1.getInt(3)));
                        }
                    }
                    // This runs only when the cursor had rows; otherwise mLevel keeps its earlier
                    // value.
                    mLevel.set(tmpLevel);
                    return itemPath;
                }));
    }

    /**
     * The id is placed directly into the selection. The same path rule as queryMediaItem applies,
     * and null is returned when no row or no path exists.
     */
    public static String getPathById(String id) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                FIND_PROJECTION,
                "_id = " + id,
                null, "_id ASC ",
                (cursor -> {
                    String filePath = null;
                    if (cursor == null || cursor.getCount() <= 0) {
                        return filePath;
                    }
                    // If several rows match, the last one with a path wins.
                    while (cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(1))) {
                            filePath = cursor.getString(1);
                        } else if (!TextUtils.isEmpty(cursor.getString(2))) {
                            filePath = cursor.getString(2);
                        }
                    }
                    return filePath;
                }));
    }

    /**
     * Frees the shared clip manager; processInternal calls this once after its final index.
     */
    public final void release() {
        if (mSearchClipManager != null) {
            mSearchClipManager.release();
        }
    }

    /**
     * The scheduler runs this only while the device is idle, and requireCharging adds a charging
     * requirement as well.
     */
    @Override
    public boolean requireDeviceIdle() {
        return true;
    }

    public void setAnalyseStatus(int analyseStatus) {
        mAnalyseStatus = analyseStatus;
    }

    @Override
    public int getNetworkType() {
        return 0;
    }

    @Override
    public boolean requireCharging() {
        return true;
    }

    /**
     * Forwards the progress state to AlgoProgressManager under the CLIP type. When done is false
     * it is an intermediate update, sent after each batch.
     */
    private void handleTaskProgress(boolean done , boolean success) {
        AlgoProgressManager.handleAIAnalyseUpdateState(AlgoProgressManager.ALGO_TYPE.CLIP, mAnalyseStatus, done ,success);
    }

    private void handleAlgoStartStat() {
        AlgoProgressManager.statAlgoStart(AlgoProgressManager.ALGO_TYPE.CLIP,
                mHasProcessedSuccess, mAnalyseStatus);
    }

    private void handleAlgoFinishStat(long costTime, int count) {
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.CLIP,
                "finish", "finish",
                costTime, count, mHasProcessedSuccess, mAnalyseStatus);
    }

    private void handleAlgoInterruptStat(long costTime, int count) {
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.CLIP,
                "interrupt", getCancelReason(),
                costTime, count, mHasProcessedSuccess, mAnalyseStatus);
    }

}
