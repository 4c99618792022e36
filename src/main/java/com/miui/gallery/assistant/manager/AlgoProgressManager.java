/*
 * Tracks how far four media analyses (scene, face, OCR and clip) have got, turns that into a
 * percentage and a minutes estimate, and reports both to listeners, to an external provider and to
 * analytics. Each handle*Progress method counts the eligible and finished media in the gallery
 * database and stores the two counts in GalleryPreferences. calAlgoProgress, calTotalProgress and
 * calTotalRemainingTime read only those stored counts, so a handle call must run before their
 * figures change. refreshAiAnalyseProgress and handleAIAnalyseUpdateState run this chain and push
 * the result through setProgressToMIAI, which calls the provider through ContentResolver.call.
 * Listener callbacks are posted to the main thread, and the stat* methods gather device state and
 * persisted counters into maps for TrackController.
 */
package com.miui.gallery.assistant.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.assistant.process.BaseImageTask;
import com.miui.gallery.assistant.process.ExistAnalyticFaceTask;
import com.miui.gallery.assistant.process.ExistAnalyticSceneTask;
import com.miui.gallery.assistant.process.ExistMediaVisionFeaturePendingTask;
import com.miui.gallery.assistant.process.ExistOCRLocalPendingTask;
import com.miui.gallery.assistant.process.ExistVideoSoundTask;
import com.miui.gallery.card.scenario.ScenarioConstants;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.job.workers.CardUpdateWorkerProvider;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryOpenHelperProvider;
import com.miui.gallery.search.MediaVisionFeature;
import com.miui.gallery.search.sound.SoundResult;
import com.miui.gallery.search.utils.SearchClipManager;
import com.miui.gallery.search.utils.SearchUtils;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.ui.photoPage.ocr.OCRHelper;
import com.miui.gallery.ui.photoPage.ocr.OcrResult;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.TemperatureMonitor;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.AlgoLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Every member is static, so the three mutable fields below are shared by every caller in the
 * process.
 */
public class AlgoProgressManager {
    private static final String TAG = "AlgoProgressManager";

    /**
     * SQL fragment that is true when at least one of the three path columns holds a value other
     * than NULL, the text 'null' or an empty string.
     */
    public static final String IMAGE_PATH_NOT_NULL = String.format(Locale.US,
            "((%s IS NOT NULL AND %s != 'null' AND %s != '' ) OR (%s IS NOT NULL AND %s != 'null' AND %s != '' ) OR (%s IS NOT NULL AND %s != 'null' AND %s != '' ))"
            , "localFile", "localFile", "localFile"
            , "thumbnailFile", "thumbnailFile", "thumbnailFile"
            , "microthumbfile", "microthumbfile", "microthumbfile");

    /**
     * Same test as IMAGE_PATH_NOT_NULL but limited to the local file and thumbnail columns. A row
     * with only a micro thumbnail fails it, which keeps such rows out of the scene and face
     * counts.
     */
    public static final String IMAGE_LOCAL_THUMBANIL_PATH_NOT_NULL = String.format(Locale.US,
            "((%s IS NOT NULL AND %s != 'null' AND %s != '' ) OR (%s IS NOT NULL AND %s != 'null' AND %s != '' ))"
            , "localFile", "localFile", "localFile"
            , "thumbnailFile", "thumbnailFile", "thumbnailFile");

    /**
     * Keeps rows whose localFlag is NULL or outside the five listed values. It also keeps rows
     * with localFlag 0 whose serverStatus is 'custom' or 'recovery', even though 0 is one of the
     * excluded values.
     */
    public static final String IMAGE_NOT_DELETED = String.format(Locale.US,
            "(%s IS NULL OR %s NOT IN (%d, %d, %d, %d, %d) OR (%s = %d AND (%s = '%s' OR %s = '%s')))"
            , "localFlag",
            "localFlag",
            11,
            0,
            -1,
            2,
            15,
            "localFlag", 0,
            "serverStatus", "custom",
            "serverStatus", "recovery");

    /**
     * Joined with " AND ", so the scenario selection must be a complete boolean expression for the
     * result to parse as SQL.
     */
    public static final String ALL_MEDIA_FEATURE_SELECTION = ScenarioConstants.IMAGE_FEATURE_CALCULATION_SELECTION
            + " AND " + IMAGE_PATH_NOT_NULL;

    public static final String PROCESSED_MEDIA_FEATURE_SELECTION = MediaFeature.ALL_PROCESSED_INCLUDE_BROKEN_SELECTION;

    public static final String ALL_FACE_AND_SCENE_SELECTION = ScenarioConstants.ALL_MEDIA_CALCULATION_SELECTION;

    /**
     * Content URI of the external capability provider. It is only used as the target of
     * ContentResolver.call in setProgressToMIAI and getProgressFromMIAIAlgo.
     */
    public static final Uri MIAI_AUTHORITY_URI = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider");

    /**
     * Wall-clock milliseconds of the last refresh that passed the 180000 ms throttle in
     * refreshAiAnalyseProgress. It starts at 0, so the first throttled call always runs.
     */
    public static long mLastRefreshAiAnalyseTime = 0;
    /**
     * Last running state sent to listeners. It is only written inside the main-thread runnable of
     * notifyAnalyseRunningStatusChange, and listeners are told only when the value changes.
     */
    public static AtomicBoolean sIsAnalyseRunning = new AtomicBoolean(false);
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener can register or unregister
     * during a notification loop without a ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<AnalyseStatusListener> mListenerList = new CopyOnWriteArrayList<>();

    /**
     * Scene progress is tracked only when story generation is enabled and SearchUtils does not
     * report AI as blocked.
     */
    public static boolean isGallerySceneSupport() {
        return MediaFeatureManager.isStoryGenerateEnable() && !SearchUtils.isAiBlock();
    }

    /**
     * Counts every media row eligible for scene analysis and how many of them already have a
     * successful scene result. Both counts are written to GalleryScenePref, where
     * getSceneRemainingTime and calAlgoProgress read them.
     */
    public static void handleGallerySceneProgress() {
        String selection = ALL_FACE_AND_SCENE_SELECTION;
        int pageNum = 0;
        // Page size for the offset paging below. Page n starts at offset n * 2000, so page 2 reads
        // from offset 4000.
        int limitSize = 2000;
        // 需存在本地文件或缩略图，且排除截图相册
        String cardInfoSelection = IMAGE_LOCAL_THUMBANIL_PATH_NOT_NULL + " AND "
                + String.format(Locale.US,
                "localGroupId not in (%s,%s)",
                Arrays.stream(AlbumDataHelper.queryScreenshotAlbumId()).boxed().toArray());
        int allScene = 0;
        int processedScene = 0;
        // The set of successfully processed media ids is loaded once, before paging, so every page
        // is checked against the same snapshot.
        Set<Long> processedSucceedMediaIdSet = ExistAnalyticSceneTask.getAllProcessedSuccessMedias();
        List<MediaFeatureItem> sceneItems;
        do {
            // The filter from ALL_FACE_AND_SCENE_SELECTION and the path/screenshot filter are
            // joined with AND and paged by limit and offset.
            sceneItems = BaseImageTask.queryMediaItemWithLimit(selection + " AND " + cardInfoSelection, limitSize,
                    pageNum * limitSize);
            if (BaseMiscUtil.isValid(sceneItems)) {
                DefaultLogger.i(TAG, " handleGallerySceneProgress perBatchItems:" + sceneItems.size());
                // pageNum only advances after a non-empty page. The loop ends at the first empty
                // or invalid page.
                pageNum++;
                for (MediaFeatureItem item : sceneItems) {
                    // Rows with a negative width or height are left out of both counts.
                    if (item.getWidth() < 0 || item.getHeight() < 0) {
                        continue;
                    }
                    // Aspect-ratio gate: only ratios from 0.2 to 5.0 count. For example, 4000x3000
                    // gives 1.33 and is counted, while 6000x1000 gives 6.0 and is skipped. A width
                    // over zero with height zero gives infinity and is skipped; 0x0 gives NaN,
                    // which fails both comparisons and so is counted.
                    if ((item.getWidth() * 1.0f / item.getHeight()) < 0.2f) {
                        continue;
                    }
                    if ((item.getWidth() * 1.0f / item.getHeight()) > 5.0f) {
                        continue;
                    }
                    allScene++;
                    // An item counts as processed only if its id is in the success set and it
                    // still has a file: either an origin path, or, for images, an image path.
                    if (processedSucceedMediaIdSet.contains(item.getId()) && (!TextUtils.isEmpty(item.getOriginPath())
                            || (item.isImage() && !TextUtils.isEmpty(item.getImagePath())))) {
                        processedScene++;
                    }
                }
            }
        } while (BaseMiscUtil.isValid(sceneItems));
        DefaultLogger.i(TAG,
                " handleGallerySceneProgress allSceneCount:" + allScene + ",processedSceneCount:" + processedScene);
        // Both counts are stored together in one call, so the all and processed values in
        // preferences come from the same scan.
        GalleryPreferences.GalleryScenePref.setGallerySceneCount(allScene, processedScene);
    }

    /**
     * Estimated scene work left, in milliseconds, at 300 ms per unprocessed item. For example,
     * 1000 counted and 400 processed gives 600 * 300 = 180000. It returns 0 when scene is
     * unsupported or nothing is left.
     */
    public static int getSceneRemainingTime() {
        if (!isGallerySceneSupport()) {
            return 0;
        }
        int sceneRemainingCount = GalleryPreferences.GalleryScenePref.getGallerySceneAllCount()
                - GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
        if (sceneRemainingCount <= 0){
            return 0;
        }
        return sceneRemainingCount * 300;
    }

    /**
     * Face progress is never tracked on global builds; otherwise the same conditions as scene
     * apply.
     */
    public static boolean isGalleryFaceSupport() {
        if (BuildUtil.isGlobal()) {
            return false;
        }
        return MediaFeatureManager.isStoryGenerateEnable() && !SearchUtils.isAiBlock();
    }

    /**
     * Same scan and aspect-ratio rules as handleGallerySceneProgress, but it checks
     * ExistAnalyticFaceTask's success set and writes to GalleryFacePref.
     */
    public static void handleGalleryFaceProgress() {
        String selection = ALL_FACE_AND_SCENE_SELECTION;
        int pageNum = 0;
        int limitSize = 2000;
        // 需存在本地文件或缩略图，且排除截图相册
        String cardInfoSelection = IMAGE_LOCAL_THUMBANIL_PATH_NOT_NULL + " AND "
                + String.format(Locale.US,
                "localGroupId not in (%s,%s)",
                Arrays.stream(AlbumDataHelper.queryScreenshotAlbumId()).boxed().toArray());
        int allFace = 0;
        int processedFace = 0;
        Set<Long> processedSucceedMediaIdSet = ExistAnalyticFaceTask.getAllProcessedSuccessMedias();
        List<MediaFeatureItem> faceItems;
        do {
            faceItems = BaseImageTask.queryMediaItemWithLimit(selection + " AND " + cardInfoSelection, limitSize,
                    pageNum * limitSize);
            if (BaseMiscUtil.isValid(faceItems)) {
                DefaultLogger.i(TAG, " handleGalleryFaceProgress perBatchItems:" + faceItems.size());
                pageNum++;
                for (MediaFeatureItem item : faceItems) {
                    if (item.getWidth() < 0 || item.getHeight() < 0) {
                        continue;
                    }
                    if ((item.getWidth() * 1.0f / item.getHeight()) < 0.2f) {
                        continue;
                    }
                    if ((item.getWidth() * 1.0f / item.getHeight()) > 5.0f) {
                        continue;
                    }
                    allFace++;
                    if (processedSucceedMediaIdSet.contains(item.getId()) && (!TextUtils.isEmpty(item.getOriginPath())
                            || (item.isImage() && !TextUtils.isEmpty(item.getImagePath())))) {
                        processedFace++;
                    }
                }
            }
        } while (BaseMiscUtil.isValid(faceItems));
        // w logs to DefaultLogger and also to AlgoLogger, unlike the scene method, which logs only
        // to DefaultLogger.
        w(TAG,
                " handleGalleryFaceProgress allFaceCount:" + allFace + ",processedFaceCount:" + processedFace);
        GalleryPreferences.GalleryFacePref.setGalleryFaceCount(allFace, processedFace);
    }

    /**
     * Milliseconds of face work left at 300 ms per item, or 0 when face is unsupported or nothing
     * is left.
     */
    public static int getFaceRemainingTime() {
        if (!isGalleryFaceSupport()) {
            return 0;
        }
        int faceRemainingCount = GalleryPreferences.GalleryFacePref.getGalleryFaceAllCount()
                - GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
        if (faceRemainingCount <= 0){
            return 0;
        }
        return faceRemainingCount * 300;
    }

    public static boolean isOCRLocalSupport() {
        return OCRHelper.isSupportLocalOCR();
    }

    /**
     * Uses a water level instead of a per-item check. Every eligible row with _id at or below the
     * stored OCR media-id level counts as processed.
     */
    public static void handleOCRLocalProgress() {
        Uri uri = GalleryContract.Cloud.CLOUD_URI;
        String selection = ExistOCRLocalPendingTask.ALL_NEED_OCR_SELECTION;
        // Counts all cloud rows that need OCR with one count(*) query, through getCloudItemCount.
        int allOCRLocal = getCloudItemCount(uri, selection);
        if (allOCRLocal <= 0) {
            w(TAG, "handleOCRLocalProgress allOCRLocalCount allItems is 0");
            // With nothing to process, both counts are reset to 0, so calAlgoProgress later
            // reports OCR as 100.
            GalleryPreferences.OCRPref.setOCRCount(0, 0);
            return;
        }
        // Example: 5000 eligible rows, and a level of 3200 that has 3100 eligible rows at or below
        // it, stores 5000 and 3100.
        int processedOCRLocal = getCloudItemCount(uri,
                selection + " AND _id <= " + GalleryPreferences.OCRPref.getOCRMediaIdWaterLevel());
        w(TAG, " handleOCRLocalProgress allOCRLocalCount:" + allOCRLocal + ",processedOCRLocalCount:"
                + processedOCRLocal + ",level:" + GalleryPreferences.OCRPref.getOCRMediaIdWaterLevel());
        GalleryPreferences.OCRPref.setOCRCount(allOCRLocal, processedOCRLocal);
    }

    public static int getOcrRemainingTime() {
        if (!isOCRLocalSupport()) {
            return 0;
        }
        int ocrRemainingCount = GalleryPreferences.OCRPref.getOCRAllCount()
                - GalleryPreferences.OCRPref.getOCRProcessedCount();
        if (ocrRemainingCount <= 0){
            return 0;
        }
        // OCR is estimated at 1000 ms per item, so 250 pending items give 250000 ms.
        return ocrRemainingCount * 1000;
    }

    /**
     * Clip needs three things in order: the provider package installed, clip support from
     * SearchClipManager, and then SearchUtils.useAISearch(false). The log lines show which check
     * failed.
     */
    public static boolean isAIClipSupport() {
        if (!BaseMiscUtil.isPackageInstalled("com.xiaomi.aicr")) {
            DefaultLogger.w(TAG, "not support aiClip for aicr not installed");
            return false;
        }
        if (!SearchClipManager.getInstance().isSupportAICoreClip()) {
            DefaultLogger.w(TAG, "not support aiClip for clipManager not SupportClip");
            return false;
        }
        return SearchUtils.useAISearch(false);
    }

    /**
     * Counts clip-eligible media. When a positive water level is stored it uses count queries
     * only; otherwise it falls back to the full scan in handleAIClipProgressFromDb.
     */
    public static void handleAIClipProgress() {
        Uri uri = GalleryContract.Cloud.CLOUD_URI;
        String selection = ExistMediaVisionFeaturePendingTask.ALL_NEED_MEDIA_VISION_SELECTION;
        int allMediaVisionCount = getCloudItemCount(uri, selection);
        if (allMediaVisionCount <= 0) {
            w(TAG, "handleAIClipProgress allMediaVisionCount is 0");
            // An empty eligible set stores zeros for the all and processed counts. The unprocessed
            // video count is left as it was.
            GalleryPreferences.AIClipPref.setAIClipCount(0, 0);
            return;
        }
        int level = GalleryPreferences.AIClipPref.getClipMediaIdWaterLevel();
        // A level of 0 or below means no level has been recorded, so processed items must come
        // from the feature table instead.
        if (level <= 0) {
            handleAIClipProgressFromDb();
            return;
        }
        // Rows at or below the level count as processed. Rows above it with serverType 2 are the
        // unprocessed videos. For example, 1000 eligible, 600 at or below the level and 50 videos
        // above it stores 1000/600 and 50.
        int processedMediaVisionCount = getCloudItemCount(uri, selection + " AND _id <= " + level);
        int unprocessedVideoCount = getCloudItemCount(uri,
                selection + " AND _id > " + level + " AND serverType = 2");
        w(TAG, " handleAIClipProgress allMediaVisionCount:" + allMediaVisionCount
                + ",processedMediaVisionCount:" + processedMediaVisionCount + ",unprocessedVideoCount:"
                + unprocessedVideoCount + ",level:" + level);
        GalleryPreferences.AIClipPref.setAIClipCount(allMediaVisionCount, processedMediaVisionCount);
        GalleryPreferences.AIClipPref.setAIClipUnprocessedVideoCount(unprocessedVideoCount);
    }

    /**
     * Full-scan fallback. It first collects every mediaId that has a MediaVisionFeature row, then
     * walks all eligible cloud rows to count totals, processed rows and unprocessed videos.
     */
    public static void handleAIClipProgressFromDb() {
        int allMediaVisionCount = 0;
        int processedMediaVisionCount = 0;
        Set<Long> processedSet = new HashSet<>();
        Cursor cursor = null;
        try {
            // Reads the mediaId column into processedSet, with mediaId also passed as the fifth
            // rawQuery argument. On an exception the ids read so far are kept and the scan
            // continues.
            cursor = GalleryEntityManager.getInstance().rawQuery(MediaVisionFeature.class,
                    new String[] { "mediaId" }, null, null,
                    "mediaId", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The id is read as a string and parsed into a Long. A value that does not
                    // parse throws, which lands in the catch below.
                    processedSet.add(Long.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "query MediaVisionFeature error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        DefaultLogger.d(TAG, "handleAIClipProgressFromDb already finished size: " + processedSet.size());

        Set<Long> unprocessedVideoSet = new HashSet<>();
        Set<Long> unprocessedImageSet = new HashSet<>();
        // This is keyset paging. Each pass asks for rows whose _id is above currentMax, 5000 at a
        // time in ascending _id order. currentMax moves past every row read in this pass.
        final String selectionTamp = ExistMediaVisionFeaturePendingTask.ALL_NEED_MEDIA_VISION_SELECTION + " AND _id > ";
        // Start of the keyset. Each page asks for _id > currentMax, so with 12000 rows the pages
        // cover ids 1-5000, 5001-10000 and 10001-12000, and a fourth, empty page ends the loop.
        long currentMax = 0;
        try {
            do {
                // The cursor from the previous page, or from the feature query, is closed before
                // it is replaced, so only one cursor is open at a time.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                String finalStr = selectionTamp + currentMax;
                DefaultLogger.i(TAG, "handleAIClipProgressFromDb finalSelection:" + finalStr);
                cursor = SafeDBUtil.queryToCursor(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                        ExistMediaVisionFeaturePendingTask.FIND_PROJECTION, finalStr, null, "_id ASC LIMIT 5000");
                if (cursor != null && cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        // currentMax moves forward on every row read, including rows skipped
                        // below, so the next page starts past this page even when its last rows
                        // are not counted.
                        currentMax = Math.max(currentMax, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                        // A row that is already processed counts toward both totals, whether or
                        // not it still has a local file or thumbnail.
                        if (processedSet.contains(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))) {
                            processedMediaVisionCount++;
                            allMediaVisionCount++;

                            currentMax = Math.max(currentMax, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                            continue;
                        }
                        // An unprocessed row counts toward the total only if it has a local file
                        // or a thumbnail. serverType 1 goes to the image set and 2 to the video
                        // set; any other type is counted but not classified.
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("localFile"))) || !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("thumbnailFile")))) {
                            allMediaVisionCount++;
                            currentMax = Math.max(currentMax, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                            int serverType = cursor.getInt(cursor.getColumnIndexOrThrow("serverType"));
                            if (serverType == 1) {
                                unprocessedImageSet.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                            } else if (serverType == 2) {
                                unprocessedVideoSet.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                            }
                        }
                    }
                }
            } while(cursor != null && cursor.getCount() > 0);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "query processed MediaVisionFeature error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }

        w(TAG, " handleAIClipProgressFromDb allMediaVisionCount:" + allMediaVisionCount
                + ",processedMediaVisionCount:" + processedMediaVisionCount);
        GalleryPreferences.AIClipPref.setAIClipCount(allMediaVisionCount, processedMediaVisionCount);
        // Only the size of the unprocessed video set is stored, which matches the value the
        // water-level path stores.
        GalleryPreferences.AIClipPref.setAIClipUnprocessedVideoCount(unprocessedVideoSet.size());
    }

    /**
     * Clip estimate in milliseconds: 300 ms per remaining image and 18000 ms per unprocessed
     * video. It reads the stored counts and does not check clip support.
     */
    public static int getAiClipRemainingTime() {
        int allMediaVisionCount = GalleryPreferences.AIClipPref.getAIClipAllCount();
        int processedMediaVisionCount = GalleryPreferences.AIClipPref.getAIClipProcessedCount();
        int unprocessedVideoCount = GalleryPreferences.AIClipPref.getAIClipUnprocessedVideoCount();
        // Images left are the total minus processed minus unprocessed videos, since videos are
        // priced separately.
        int imageRemainingCount = allMediaVisionCount - processedMediaVisionCount - unprocessedVideoCount;
        if (unprocessedVideoCount <= 0 && imageRemainingCount <= 0) {
            return 0;
        }
        // Example: all 1000, processed 600 and videos 50 gives 350 * 300 + 50 * 18000 = 1005000
        // ms.
        return imageRemainingCount * 300 + unprocessedVideoCount * 18000;
    }

    /**
     * Counts local videos that are eligible for sound search and how many already have a
     * SoundResult at the stored version. It writes both counts to SoundSearchPref.
     */
    public static void handleVideoSound() {
        int processedVideoCount = 0;
        int allVideoCount = 0;
        int aloginVersion = GalleryPreferences.SoundSearchPref.getAloginVersion();
        // A version of -1 or below stores 0/0 and skips the query.
        if (aloginVersion <= -1) {
            DefaultLogger.i(TAG, " handleVideoSound version is invaild <= -1");
            GalleryPreferences.SoundSearchPref.setSoundSearchCount(0, 0);
            return;
        }
        ArrayList<SoundResult> processedList = new ArrayList<>();
        // Version 0 skips the SoundResult lookup, so every video counts as unprocessed.
        if (aloginVersion > 0) {
            List<SoundResult> tmp = GalleryEntityManager.getInstance().query(SoundResult.class,
                    String.format(Locale.US, "flag = %s", aloginVersion), null);
            if (BaseMiscUtil.isValid(tmp)) {
                processedList.addAll(tmp);
            }
        }

        // Processed videos are matched by media id against the _id column read below.
        List<Integer> processedVideos = processedList.stream().map(SoundResult::getMediaId)
                .collect(Collectors.toList());
        Cursor cursor = null;
        try {
            // The inline selection keeps local video rows that pass the same localFlag rule as
            // IMAGE_NOT_DELETED. It leaves out group -1000 and albums whose attributes have bit 16
            // or bit 2048 set.
            cursor = SafeDBUtil.queryToCursor(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                    ExistVideoSoundTask.Companion.getFIND_PROJECTION(),
                    "localGroupId != -1000  AND localFile NOT NULL  AND mimeType LIKE 'video%'  AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND localGroupId NOT IN ( SELECT _id FROM album WHERE attributes & 16 = 16 OR attributes & 2048 = 2048 )",
                    null, "_id ASC ");
            if (cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    // Rows whose localFile reads back empty are skipped, on top of the NOT NULL
                    // test in the selection.
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("localFile")))) {
                        allVideoCount++;
                        if (processedVideos.contains(cursor.getInt(cursor.getColumnIndex("_id")))) {
                            processedVideoCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "query video sound error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }

        GalleryPreferences.SoundSearchPref.setSoundSearchCount(allVideoCount, processedVideoCount);
        DefaultLogger.i(TAG,
                " handleVideoSound allVideoSoundCount:" + allVideoCount + ",processedVideoSoundCount:" + processedVideoCount);
    }

    /**
     * Recomputes every supported algorithm's counts, notifies listeners and sends the total to the
     * provider. When useInterval is true it runs at most once per 180000 ms, which is 3 minutes.
     */
    public static void refreshAiAnalyseProgress(boolean useInterval) {
        // When AiCoreSupportHelper reports AiCore algorithms are in use, no count is refreshed
        // here.
        if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo()) {
            DefaultLogger.d(TAG, "refreshAiAnalyseProgress isSupportUseAiCoreAlgo");
            return;
        }
        if (useInterval) {
            if (System.currentTimeMillis() - mLastRefreshAiAnalyseTime < 180000) {
                return;
            } else {
                DefaultLogger.i(TAG, "refreshAiAnalyseProgress useInterval");
                // The timestamp is updated only when a throttled call goes ahead. Calls with
                // useInterval false neither check nor move it.
                mLastRefreshAiAnalyseTime = System.currentTimeMillis();
            }
        }
        if (isGallerySceneSupport()) {
            handleGallerySceneProgress();
        } else {
            DefaultLogger.i(TAG, "scene not support");
        }
        if (isGalleryFaceSupport()) {
            handleGalleryFaceProgress();
        } else {
            DefaultLogger.i(TAG, "face not support");
        }
        if (isOCRLocalSupport()) {
            handleOCRLocalProgress();
        } else {
            DefaultLogger.i(TAG, "ocr local not support");
        }
        if (isAIClipSupport()) {
            handleAIClipProgress();
        } else {
            DefaultLogger.i(TAG, "ai clip not support");
        }

        // calTotalProgress reads the counts just written by the handle calls above, so it must
        // come after them.
        int totalAnalyseProgress = calTotalProgress();
        notifyAnalyseProgressChange();

        // While the card update worker is running, listeners are still notified but the provider
        // is not updated.
        if (CardUpdateWorkerProvider.CardUpdateWorker.Companion.isRunning()) {
            return;
        }

        if (isMIAISupportProgress()) {
            // The status argument is always 0 on this path, while handleAIAnalyseUpdateState
            // passes the provider start state.
            setProgressToMIAI(totalAnalyseProgress, 0, calTotalRemainingTime());
        }
    }

    /**
     * Called when an algorithm changes state. analyseStatus and complete are only logged. The
     * switch decides which counts are refreshed before the total is always sent to the provider.
     */
    public static void handleAIAnalyseUpdateState(ALGO_TYPE algo_type, int analyseStatus, boolean end,
            boolean complete) {
        DefaultLogger.i(TAG, "handleAIAnalyseUpdateState algo_type:%s, analyseStatus:%d, end:%b, complete:%b",
                getAlgoTypeName(algo_type), analyseStatus, end, complete);

        // 按顺序向下贯穿，end 时刷新当前及之后的所有算法
        switch (algo_type) {
            // The chain runs SCENE, FACE, OCR, CLIP, which is not the enum's declared order.
            // Without end, only the matching case refreshes; with end, it and every later case
            // refresh. For example, OCR with end refreshes OCR and CLIP, and SCENE without end
            // refreshes scene only.
            case SCENE:
                if (algo_type == ALGO_TYPE.SCENE || end) {
                    if (isGallerySceneSupport()) {
                        handleGallerySceneProgress();
                    }
                }
            case FACE:
                if (algo_type == ALGO_TYPE.FACE || end) {
                    if (isGalleryFaceSupport()) {
                        handleGalleryFaceProgress();
                    }
                }
            case OCR:
                if (algo_type == ALGO_TYPE.OCR || end) {
                    if (isOCRLocalSupport()) {
                        handleOCRLocalProgress();
                    }
                }
            case CLIP:
                if (algo_type == ALGO_TYPE.CLIP || end) {
                    if (isAIClipSupport()) {
                        handleAIClipProgress();
                    }
                }
            // The default block runs for every value, because each case above falls through into
            // it.
            default:
                int totalProgress = calTotalProgress();
                int remainingTime = calTotalRemainingTime();
                // The status sent is whatever GalleryOpenHelperProvider.getMiAiStartState returns
                // at this moment.
                setProgressToMIAI(totalProgress, GalleryOpenHelperProvider.getMiAiStartState(), remainingTime);
        }
    }

    /**
     * Sends progress (a percentage), status and remaining time (in minutes, from
     * calTotalRemainingTime) to the provider's "method_set_progress" call, with the gallery
     * package as the argument.
     */
    public static void setProgressToMIAI(int analyse_progress, int analyse_status, int remain_time) {
        // Same AiCore guard as refreshAiAnalyseProgress, so callers that skip that method are also
        // blocked here.
        if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo()) {
            return;
        }
        if (!isMIAISupportProgress()) {
            DefaultLogger.i(TAG, "setProgressToMIAI MIAI not SupportProgress");
            return;
        }
        w(TAG, "setProgressToMIAI analyse_progress:" + analyse_progress + ",analyse_status:"
                + analyse_status + ", time:" + remain_time);
        DefaultLogger.w(TAG, "setProgressToMIAI analyse_progress:" + analyse_progress + ",analyse_status:"
                + analyse_status + ", time:" + remain_time);
        // The bundle keys are what the provider reads. Renaming them changes what it receives.
        Bundle nlsBundle = new Bundle();
        nlsBundle.putInt("analyse_progress", analyse_progress);
        nlsBundle.putInt("analyse_status", analyse_status);
        nlsBundle.putInt("time", remain_time);
        // Any failure of the provider call, including the provider being absent, is logged and
        // swallowed, so progress is never pushed and the caller goes on.
        try {
            ContentResolver contentResolver = GalleryApp.sGetAndroidContext().getContentResolver();
            contentResolver.call(MIAI_AUTHORITY_URI, "method_set_progress", "com.miui.gallery", nlsBundle);
        } catch (Exception ex) {
            DefaultLogger.w(TAG, "NLSCapabilityProvider not found");
        }
        // At 100 or more, listeners are notified after the provider call, so a finished state
        // reaches the UI even through handleAIAnalyseUpdateState.
        if (analyse_progress >= 100) {
            notifyAnalyseProgressChange();
        }
    }

    // 返回 [状态, 进度, 是否支持AI搜索进度]
    public static int[] getProgressFromMIAIAlgo() {
        // temp starts as zeros and is only filled from a non-null result bundle, so a failed call
        // returns {0, 0, 0}. A bundle missing the keys gives state -1, progress 0 and -1 for the
        // third slot.
        int[] temp = new int[3];
        Bundle calluBundle = new Bundle();
        calluBundle.putInt("scope", 1);
        try {
            ContentResolver contentResolver = GalleryApp.sGetAndroidContext().getContentResolver();
            Bundle reslutBundle = contentResolver.call(MIAI_AUTHORITY_URI, "get_progress",
                    "com.miui.gallery", calluBundle);
            if (null != reslutBundle) {
                int progress = reslutBundle.getInt("progress", 0);
                int state = reslutBundle.getInt("in_progress", -1);
                // The third slot holds the provider's is_support_ai_search_progress value,
                // although the local variable is named time.
                int time = reslutBundle.getInt("is_support_ai_search_progress", -1);
                temp[0] = state;
                temp[1] = progress;
                temp[2] = time;
                DefaultLogger.i(TAG, "getProgressFromMIAIAlgo progress:" + progress + ",state:" + state);
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "getProgressFromMIAIAlgo error:" + e.getMessage());
        }
        return temp;
    }

    /***
     * 预估剩余时间=待处理个数*平均耗时，单位分钟
     * clip:0.3s，scene:0.3s，face:0.3s，ocr:1s
     * **/
    public static int calTotalRemainingTime() {
        // Adds the four millisecond estimates, divides by 60000 and rounds up to whole minutes.
        // For example, 1005000 + 180000 = 1185000 ms, which is 19.75 and becomes 20. Any remaining
        // work under a minute still reports 1.
        int sceneTime = getSceneRemainingTime();
        int faceTime = getFaceRemainingTime();
        int ocrTime = getOcrRemainingTime();
        int aiClipTime = getAiClipRemainingTime();

        return (int) Math.ceil((sceneTime + faceTime + ocrTime + aiClipTime) * 1.0 / (60 * 1000));
    }

    /***
     * 预估算法progress
     * **/
    public static float calAlgoProgress(ALGO_TYPE algo_type) {
        // The same rule holds for each type. Stored all count 0 or -1 gives 100, processed 0 gives
        // 0, a partial count gives floor(processed * 100 / all), and anything else gives 100. For
        // example, 333 of 1000 gives 33. An unsupported type returns 0 without writing its
        // progress preference.
        float progress = 0;
        if (algo_type == ALGO_TYPE.SCENE) {
            if (isGallerySceneSupport()) {
                int sceneAllCount = GalleryPreferences.GalleryScenePref.getGallerySceneAllCount();
                int sceneProgressedCount = GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
                if (sceneAllCount == 0 || sceneAllCount == -1) {
                    progress = 100;
                } else if (sceneProgressedCount == 0) {
                    progress = 0;
                } else if (sceneProgressedCount < sceneAllCount){
                    progress = (float) Math.min(Math.floor(sceneProgressedCount * 100.0f / sceneAllCount), 100);
                } else {
                    progress = 100;
                }
                DefaultLogger.d(TAG, "calAlgoProgress sceneAllCount:" + sceneAllCount + ",sceneProgressedCount:"
                        + sceneProgressedCount + ",sceneProgress:" + progress);
                GalleryPreferences.GalleryScenePref.setGallerySceneAnalyseProgress((int) progress);
            }
            return progress;
        }

        if (algo_type == ALGO_TYPE.FACE) {
            if (isGalleryFaceSupport()) {
                int faceAllCount = GalleryPreferences.GalleryFacePref.getGalleryFaceAllCount();
                int faceProgressedCount = GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
                DefaultLogger.i(TAG,
                        "calAlgoProgress faceAllCount:" + faceAllCount + ",faceProgressedCount:" + faceProgressedCount);
                if (faceAllCount == 0 || faceAllCount == -1) {
                    progress = 100;
                } else if (faceProgressedCount == 0) {
                    progress = 0;
                } else if (faceProgressedCount < faceAllCount) {
                    progress = (float) Math.min(Math.floor(faceProgressedCount * 100.0f / faceAllCount), 100);
                } else {
                    progress = 100;
                }

                DefaultLogger.d(TAG,
                        "calAlgoProgress faceAllCount:" + faceAllCount + ",faceProgressedCount:" + faceProgressedCount
                                + ",faceProgress:" + progress);
                GalleryPreferences.GalleryFacePref.setGalleryFaceAnalyseProgress((int) progress);
            }
            return progress;
        }

        if (algo_type == ALGO_TYPE.OCR) {
            if (isOCRLocalSupport()) {
                int ocrLocalAllCount = GalleryPreferences.OCRPref.getOCRAllCount();
                int ocrLocalProgressedCount = GalleryPreferences.OCRPref.getOCRProcessedCount();
                if (ocrLocalAllCount == 0 || ocrLocalAllCount == -1) {
                    progress = 100;
                } else if (ocrLocalProgressedCount == 0) {
                    progress = 0;
                } else if (ocrLocalProgressedCount < ocrLocalAllCount) {
                    progress = (float) Math.min(Math.floor(ocrLocalProgressedCount * 100.0f / ocrLocalAllCount), 100);
                } else {
                    progress = 100;
                }
                DefaultLogger.d(TAG,
                        "calAlgoProgress ocrLocalAllCount:" + ocrLocalAllCount + ",ocrLocalProgressedCount:"
                                + ocrLocalProgressedCount + ",ocrLocalProgress:" + progress);
                GalleryPreferences.OCRPref.setOCRAnalyseProgress((int) progress);
            }
            return progress;
        }

        if (algo_type == ALGO_TYPE.CLIP) {
            if (isAIClipSupport()) {
                int aiClipAllCount = GalleryPreferences.AIClipPref.getAIClipAllCount();
                int aiClipProgressedCount = GalleryPreferences.AIClipPref.getAIClipProcessedCount();
                // The unprocessed video count is only logged. Clip progress uses the plain
                // processed/all ratio.
                int aiClipUnprocessedVideoCount = GalleryPreferences.AIClipPref.getAIClipUnprocessedVideoCount();
                if (aiClipAllCount == 0 || aiClipAllCount == -1) {
                    progress = 100;
                } else if (aiClipProgressedCount == 0) {
                    progress = 0;
                } else if (aiClipProgressedCount < aiClipAllCount) {
                    progress = (float) Math.min(Math.floor(aiClipProgressedCount * 100.0f / aiClipAllCount), 100);
                } else {
                    progress = 100;
                }
                DefaultLogger.d(TAG,
                        "calAlgoProgress aiClipAllCount:" + aiClipAllCount + ",aiClipProgressedCount:"
                                + aiClipProgressedCount + ",aiClipUnprocessedVideoCount:" + aiClipUnprocessedVideoCount
                                + ",aiClipProgress:" + progress);
                GalleryPreferences.AIClipPref.setAIClipAnalyseProgress((int) progress);
            }
            return progress;
        }

        return progress;
    }

    /***
     * 已支持算法进度的平均值
     * **/
    public static int calTotalProgress() {
        // Averages the progress of the supported algorithms only, so an unsupported one does not
        // pull the mean down. For example, scene 50, face 100 and OCR 30 with clip unsupported
        // gives floor(180 / 3) = 60.
        int algoSupportCount = 0;
        boolean isSupportScene = isGallerySceneSupport();
        boolean isSupportFace = isGalleryFaceSupport();
        boolean isSupportOCR = isOCRLocalSupport();
        boolean isSupportAIClip = isAIClipSupport();

        float sceneProgress = 0, faceProgress = 0, ocrProgress = 0, aiClipProgress = 0;
        if (isSupportScene) {
            algoSupportCount++;
            // calAlgoProgress checks support again, so the flags above and the inner checks must
            // agree for a type to be counted.
            sceneProgress = calAlgoProgress(ALGO_TYPE.SCENE);
        }
        if (isSupportFace) {
            algoSupportCount++;
            faceProgress = calAlgoProgress(ALGO_TYPE.FACE);
        }
        if (isSupportOCR) {
            algoSupportCount++;
            ocrProgress = calAlgoProgress(ALGO_TYPE.OCR);
        }
        if (isSupportAIClip) {
            algoSupportCount++;
            aiClipProgress = calAlgoProgress(ALGO_TYPE.CLIP);
        }

        // With no supported algorithm the result is 100, and AIAnalysePref is not written.
        if (algoSupportCount == 0) {
            return 100;
        }
        int totalProgress = (int) Math.min(
                Math.floor((sceneProgress + faceProgress + ocrProgress + aiClipProgress) * 1.0f / algoSupportCount),
                100);

        GalleryPreferences.AIAnalysePref.setAIAnalyseProgress(totalProgress);
        DefaultLogger.i(TAG, "calTotalProgress algoSupportCount:" + algoSupportCount + "," + totalProgress);
        return totalProgress;
    }

    /**
     * Runs a count(*) query through SafeDBUtil.safeQuery and returns the first column of the first
     * row, or 0 when the cursor is null or empty.
     */
    public static int getCloudItemCount(Uri uri, String selection) {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), uri, new String[]{"count(*)"},
                selection, null, null, new SafeDBUtil.QueryHandler<Integer>() {
                    @Override
                    public Integer handle(Cursor cursor) {
                        if (cursor != null && cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                        return 0;
                    }
                });
    }

    /**
     * Returns the first column of the first result row of a count(*) over FaceInfo rows with
     * version 1, with mediaId passed as an extra query argument. It returns 0 when there is no row
     * or the query throws. isFirstUpdateDB only compares the value with zero.
     */
    public static int getAllExistGalleryFaceCount() {
        int faceCount = 0;
        Cursor cursor = null;
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(FaceInfo.class, new String[] { "count(*)" },
                    "version = 1", null, "mediaId", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                faceCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "get all exist Face count error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return faceCount;
    }

    /**
     * Same pattern as the face count, over MediaScene rows with version 2.
     */
    public static int getAllExistGallerySceneCount() {
        int sceneCount = 0;
        Cursor cursor = null;
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class, new String[] { "count(*)" },
                    "version = 2", null, "mediaId", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                sceneCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "get all exist MediaScene count error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return sceneCount;
    }

    /**
     * Counts every OcrResult row with no filter, and returns 0 on failure.
     */
    public static int getAllExistOcrCount() {
        int ocrCount = 0;
        Cursor cursor = null;
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(OcrResult.class, new String[] { "count(*)" },
                    null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ocrCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "get all exist Ocr count error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return ocrCount;
    }

    /**
     * Counts every MediaVisionFeature row with no filter, and returns 0 on failure.
     */
    public static int getAllExistAiClipCount() {
        int aiClipCount = 0;
        Cursor cursor = null;
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(MediaVisionFeature.class,
                    new String[] { "count(*)" }, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                aiClipCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "get all exist MediaVisionFeature count error");
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return aiClipCount;
    }

    public static void statAlgoPeriod(ALGO_TYPE algoType) {
        Map<String, Object> map = new HashMap<>();

        map.put("tip", getAlgoStatPeriodTip(algoType));
        map.put("algo_type", getAlgoTypeName(algoType));
        // True when the matching result table has no rows, so a failed count query is also
        // reported as a first run.
        map.put("create_type", isFirstUpdateDB(algoType));
        map.put("db_status", getDBStatus(algoType));
        map.put("size_device_total", getSizeDeviceTotal());
        map.put("file_num_done", getFileNumDone(algoType));
        map.put("file_num_todo", getFileNumTodo(algoType));

        TrackController.trackStatus(map);
    }

    public static boolean isFirstUpdateDB(ALGO_TYPE algoType) {
        boolean isCreate = false;
        switch (algoType) {
            case OCR:
                isCreate = getAllExistOcrCount() <= 0;
                break;
            case CLIP:
                isCreate = getAllExistAiClipCount() <= 0;
                break;
            case SCENE:
                isCreate = getAllExistGallerySceneCount() <= 0;
                break;
            case FACE:
                isCreate = getAllExistGalleryFaceCount() <= 0;
                break;
        }
        return isCreate;
    }

    /**
     * Sends a start event. incCreateTimes also raises the persisted run counter, so each call adds
     * one to the stored count.
     */
    public static void statAlgoStart(ALGO_TYPE algoType, boolean isUpdate, int openWay) {
        Map<String, Object> map = new HashMap<>();

        map.put("tip", getAlgoCreateStatTip(algoType));
        map.put("algo_type", getAlgoTypeName(algoType));
        map.put("temperature_status", getTemperature());
        map.put("battery_status", getBatteryStatus());
        map.put("screen_status", getScreenStatus());

        map.put("net_status", getNetStatus());
        map.put("size_device_total", getSizeDeviceTotal());
        map.put("create_type", (isUpdate) ? "updateDB" : "firstDB");
        map.put("create_times", incCreateTimes(algoType));
        map.put("open_way", openWay);

        // Start and end events go through trackStats, while the periodic event uses trackStatus.
        TrackController.trackStats(map);
    }

    /**
     * Sends an end event. create_times is read without incrementing, so it matches the value from
     * the last statAlgoStart. getTotalDuration adds duration to the stored total, so calling this
     * twice for one run counts that duration twice.
     */
    public static void statAlgoEnd(ALGO_TYPE algoType, String status, String reason, long duration, int algoCnt,
            boolean isUpdate, int openWay) {
        Map<String, Object> map = new HashMap<>();

        map.put("tip", getAlgoEndStatTip(algoType));
        map.put("algo_type", getAlgoTypeName(algoType));
        map.put("temperature_status", getTemperature());
        map.put("battery_status", getBatteryStatus());
        map.put("screen_status", getScreenStatus());

        map.put("net_status", getNetStatus());
        map.put("size_device_total", getSizeDeviceTotal());
        map.put("create_type", (isUpdate) ? "updateDB" : "firstDB");
        map.put("create_times", getCreateTimes(algoType));
        map.put("db_status", getDBStatus(algoType));
        map.put("create_duration_single", duration);
        map.put("create_duration_total", getTotalDuration(algoType, duration));
        map.put("status", status);
        map.put("reason", reason);
        map.put("count", algoCnt);
        map.put("open_way", openWay);

        TrackController.trackStats(map);
    }

    /**
     * Each switch below maps the four types to fixed tracking ids. A new enum value would get null
     * until a case is added.
     */
    public static String getAlgoEndStatTip(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return "403.139.1.1.39571";
            case CLIP:
                return "403.139.1.1.39576";
            case SCENE:
                return "403.139.1.1.42371";
            case FACE:
                return "403.139.1.1.42368";
        }
        return null;
    }

    public static String getAlgoCreateStatTip(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return "403.139.1.1.39568";
            case CLIP:
                return "403.139.1.1.39569";
            case SCENE:
                return "403.139.1.1.42370";
            case FACE:
                return "403.139.1.1.42367";
        }
        return null;
    }

    public static String getAlgoStatPeriodTip(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return "403.139.0.1.39574";
            case CLIP:
                return "403.139.0.1.39573";
            case SCENE:
                return "403.139.0.1.42372";
            case FACE:
                return "403.139.0.1.42369";
        }
        return null;
    }

    /**
     * Produces the same text as algoType.name() for the four current values.
     */
    public static String getAlgoTypeName(ALGO_TYPE algoType) {
        switch (algoType) {
            case SCENE:
                return "SCENE";
            case FACE:
                return "FACE";
            case OCR:
                return "OCR";
            case CLIP:
                return "CLIP";
        }
        return null;
    }

    public static int getTemperature() { // 获取温度
        // Divides the monitor's reading by 1000 and truncates, so 38500 gives 38.
        return (int) (TemperatureMonitor.getInstance().getCurrentTemp() * 1.0f / 1000);
    }

    public static String getScreenStatus() { // 获取屏幕状态
        PowerManager powerManager = (PowerManager) GalleryApp.sGetAndroidContext().getSystemService(Context.POWER_SERVICE);
        // Returns the string "true" or "false".
        boolean screenOn = powerManager.isScreenOn();
        return String.valueOf(screenOn);
    }

    public static String getBatteryStatus() { // 获取电量
        BatteryManager batteryManager = (BatteryManager) GalleryApp.sGetAndroidContext().getSystemService(Context.BATTERY_SERVICE);
        // 判断是否在充电
        if (batteryManager != null) {
            // While charging, the charging label is returned in place of a percentage. Otherwise
            // the capacity is returned as text such as "76%". A null manager gives null.
            if (batteryManager.isCharging()) {
                return "充电中";
            } else {
                // 获取当前电量百分比
                int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                return battery + "%";
            }
        }
        return null;
    }

    public static String getNetStatus() { // 获取网络状态
        ConnectivityManager connectivityManager = (ConnectivityManager) StaticContext.sGetAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager and no connected network both return the same not-connected label.
        if (connectivityManager == null) {
            return "未联网";
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // 检查是否有网络连接
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // 判断是否是计费网络
            boolean isMetered = connectivityManager.isActiveNetworkMetered();
            // A metered network gets the mobile-data label, and any unmetered connection is
            // reported as "wifi".
            if (isMetered) {
                return "流量";
            } else {
                return "wifi";
            }
        }
        return "未联网";
    }

    public static long getSizeDeviceTotal() { // 获取手机可用存储空间（MB）
        String primaryStoragePath = StorageUtils.getPrimaryStoragePath();
        // Returns the free space on primary storage in decimal megabytes, so 64,000,000,000 bytes
        // becomes 64000.
        return StorageUtils.getAvailableBytes(primaryStoragePath) / (1000 * 1000);
    }

    public static int getCreateTimes(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return GalleryPreferences.OCRPref.getOCRAnalyseCreateTimes();
            case CLIP:
                return GalleryPreferences.AIClipPref.getAIClipCreateTimes();
            case SCENE:
                return GalleryPreferences.GalleryScenePref.getGallerySceneCreateTimes();
            case FACE:
                return GalleryPreferences.GalleryFacePref.getGalleryFaceCreateTimes();
        }
        return 0;
    }

    /**
     * Reads the stored run count, passes that value to the matching inc method, and returns it
     * plus one. A stored 4 returns 5.
     */
    public static int incCreateTimes(ALGO_TYPE algoType) {
        int inCreateTimes = 0;
        switch (algoType) {
            case OCR:
                inCreateTimes = GalleryPreferences.OCRPref.getOCRAnalyseCreateTimes();
                GalleryPreferences.OCRPref.incOCRAnalyseCreateTimes(inCreateTimes);
                break;
            case CLIP:
                inCreateTimes = GalleryPreferences.AIClipPref.getAIClipCreateTimes();
                GalleryPreferences.AIClipPref.incAIClipCreateTimes(inCreateTimes);
                break;
            case SCENE:
                inCreateTimes = GalleryPreferences.GalleryScenePref.getGallerySceneCreateTimes();
                GalleryPreferences.GalleryScenePref.incGallerySceneCreateTimes(inCreateTimes);
                break;
            case FACE:
                inCreateTimes = GalleryPreferences.GalleryFacePref.getGalleryFaceCreateTimes();
                GalleryPreferences.GalleryFacePref.incGalleryFaceCreateTimes(inCreateTimes);
                break;
        }
        return inCreateTimes + 1;
    }

    /**
     * Returns the last percentage that calAlgoProgress saved for the type, not a fresh
     * calculation.
     */
    public static int getDBStatus(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return GalleryPreferences.OCRPref.getOCRAnalyseProgress();
            case CLIP:
                return GalleryPreferences.AIClipPref.getAIClipAnalyseProgress();
            case SCENE:
                return GalleryPreferences.GalleryScenePref.getGallerySceneAnalyseProgress();
            case FACE:
                return GalleryPreferences.GalleryFacePref.getGalleryFaceAnalyseProgress();
        }
        return 0;
    }

    /**
     * Reads the stored total, passes it and singleTime to the matching inc method, and returns
     * their sum. A stored 120000 plus 30000 returns 150000.
     */
    public static long getTotalDuration(ALGO_TYPE algoType, long singleTime) {
        long totalTime = 0;
        switch (algoType) {
            case OCR:
                totalTime = GalleryPreferences.OCRPref.getOCRTotalDuration();
                GalleryPreferences.OCRPref.incOCRTotalDuration(totalTime, singleTime);
                totalTime += singleTime;
                break;
            case CLIP:
                totalTime = GalleryPreferences.AIClipPref.getClipTotalDuration();
                GalleryPreferences.AIClipPref.incClipTotalDuration(totalTime, singleTime);
                totalTime += singleTime;
                break;
            case SCENE:
                totalTime = GalleryPreferences.GalleryScenePref.getGallerySceneTotalDuration();
                GalleryPreferences.GalleryScenePref.incGallerySceneTotalDuration(totalTime, singleTime);
                totalTime += singleTime;
                break;
            case FACE:
                totalTime = GalleryPreferences.GalleryFacePref.getGalleryFaceTotalDuration();
                GalleryPreferences.GalleryFacePref.incGalleryFaceTotalDuration(totalTime, singleTime);
                totalTime += singleTime;
                break;
            default:
                totalTime = singleTime;
                break;
        }
        return totalTime;
    }

    public static int getFileNumDone(ALGO_TYPE algoType) {
        switch (algoType) {
            case OCR:
                return GalleryPreferences.OCRPref.getOCRProcessedCount();
            case CLIP:
                return GalleryPreferences.AIClipPref.getAIClipProcessedCount();
            case SCENE:
                return GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
            case FACE:
                return GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
        }
        return 0;
    }

    /**
     * Returns stored all minus stored processed, taken as they are. It is negative if processed
     * exceeds all.
     */
    public static int getFileNumTodo(ALGO_TYPE algoType) {
        int allCount = 0;
        int doneCount = 0;
        switch (algoType) {
            case OCR:
                allCount = GalleryPreferences.OCRPref.getOCRAllCount();
                doneCount = GalleryPreferences.OCRPref.getOCRProcessedCount();
                break;
            case CLIP:
                allCount = GalleryPreferences.AIClipPref.getAIClipAllCount();
                doneCount = GalleryPreferences.AIClipPref.getAIClipProcessedCount();
                break;
            case SCENE:
                allCount = GalleryPreferences.GalleryScenePref.getGallerySceneAllCount();
                doneCount = GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
                break;
            case FACE:
                allCount = GalleryPreferences.GalleryFacePref.getGalleryFaceAllCount();
                doneCount = GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
                break;
        }
        return allCount - doneCount;
    }

    /**
     * International builds read only the global progress-UI meta-data flag. Other builds also need
     * isMIAISupportProgress and then read the progress meta-data flag. A missing key reads as
     * false, and an absent package throws and returns false.
     */
    public static boolean isMIAISupportProgressDialog() {
        boolean isSupportProgress = false;
        try {
            ApplicationInfo appInfo = GalleryApp.sGetAndroidContext().getPackageManager()
                    .getApplicationInfo("com.xiaomi.aicr", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                if (BaseBuildUtil.isInternational()) {
                    isSupportProgress = appInfo.metaData.getBoolean("com.xiaomi.aicr.supportGlobalAISearchProgressUI");
                } else {
                    if (isMIAISupportProgress()) {
                        isSupportProgress = appInfo.metaData.getBoolean("com.xiaomi.aicr.supportAISearchProgress");
                    }
                }
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "isMIAISupportProgressDialog exception:" + e.getMessage());
        }
        return isSupportProgress;
    }

    /**
     * International builds need clip support plus the global progress meta-data flag. Other builds
     * need a context, clip support and a provider version code at or above the fixed threshold.
     * Any exception returns false.
     */
    public static boolean isMIAISupportProgress() {
        boolean isSupportProgress = false;
        try {
            if (BaseBuildUtil.isInternational()) {
                if (!isAIClipSupport()) {
                    return isSupportProgress;
                }
                ApplicationInfo appInfo = GalleryApp.sGetAndroidContext().getPackageManager()
                        .getApplicationInfo("com.xiaomi.aicr", PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    isSupportProgress = appInfo.metaData.getBoolean("com.xiaomi.aicr.supportGlobalAISearchProgress");
                }
            } else {
                if (GalleryApp.sGetAndroidContext() == null) {
                    return isSupportProgress;
                }
                if (!isAIClipSupport()) {
                    return isSupportProgress;
                }
                PackageInfo packageInfo = GalleryApp.sGetAndroidContext().getPackageManager()
                        .getPackageInfo("com.xiaomi.aicr", 0);
                if (packageInfo == null) {
                    return isSupportProgress;
                }
                DefaultLogger.d(TAG, "packageInfo.getLongVersionCode() " + packageInfo.getLongVersionCode());
                if (packageInfo.getLongVersionCode() >= 2025030711L) {
                    isSupportProgress = true;
                }
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "isMIAISupportProgress exception:" + e.getMessage());
        }
        return isSupportProgress;
    }

    /**
     * The comparison and the write happen inside the posted runnable, so checks and listener calls
     * all run on the main thread in post order. Repeating the same state notifies no one.
     */
    public static void notifyAnalyseRunningStatusChange(boolean isAnalyseRunning) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (sIsAnalyseRunning.get() == isAnalyseRunning) {
                    return;
                }
                sIsAnalyseRunning.set(isAnalyseRunning);
                if (BaseMiscUtil.isValid(mListenerList)) {
                    for (AnalyseStatusListener listener : mListenerList) {
                        listener.onAlgoStateChange();
                    }
                }
            }
        });
    }

    /**
     * Notifies every listener on each call, even if nothing changed, unlike the running-state
     * notification.
     */
    public static void notifyAnalyseProgressChange() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BaseMiscUtil.isValid(mListenerList)) {
                    for (AnalyseStatusListener listener : mListenerList) {
                        listener.onAlgoStateChange();
                    }
                }
            }
        });
    }

    /**
     * The contains check keeps each listener registered at most once, so it is called once per
     * notification.
     */
    public static void registerAnalyseStatusListener(AnalyseStatusListener listener) {
        if (mListenerList == null) {
            return;
        }
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public static void unRegisterAnalyseStatusListener(AnalyseStatusListener listener) {
        if (mListenerList == null) {
            return;
        }
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    /**
     * Writes to DefaultLogger at warning level and to AlgoLogger through fd.
     */
    public static void w(String tag, String msg) {
        DefaultLogger.w(tag, msg);
        AlgoLogger.fd(tag, msg);
    }

    /**
     * Also writes a DefaultLogger warning, but sends the message to AlgoLogger through fi.
     */
    public static void e(String tag, String msg) {
        DefaultLogger.w(tag, msg);
        AlgoLogger.fi(tag, msg);
    }

    /**
     * Called on the main thread, both when the running state changes and on every progress
     * notification. It carries no arguments, so listeners must read state themselves.
     */
    public interface AnalyseStatusListener {
        void onAlgoStateChange();
    }

    /**
     * The declared order here differs from the refresh chain in handleAIAnalyseUpdateState, which
     * runs SCENE, FACE, OCR, CLIP.
     */
    public enum ALGO_TYPE {
        OCR, CLIP, SCENE, FACE
    }
}
