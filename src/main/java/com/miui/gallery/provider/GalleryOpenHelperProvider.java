/*
 * Serves a small command interface to one allowed caller package through ContentProvider.call
 * rather than through queries: it looks up stored OCR text for a list of file paths, and it
 * starts, stops and reports background analysis work. A start request stores the accepted mode in
 * the shared static sStartState and queues mStartAlgoRunnable on the analysis handler. That
 * runnable waits while the card update worker is busy, then runs the worker with that mode.
 * Progress and backlog requests read counters from GalleryPreferences and AlgoProgressManager. A
 * finish request clears the stored mode and cancels the worker with a reason code.
 */
package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.job.workers.CardUpdateWorkerProvider;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.search.data.WriteDataHelper;
import com.miui.gallery.search.utils.AlgorithmDataReadProgressManager;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.ui.photoPage.ocr.OcrResult;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GalleryOpenHelperProvider extends ContentProvider {
    public final ImmutableList<String> mAccessedPackages = ImmutableList.of("com.miui.gallery");
    /**
     * Holds the current analysis mode, where 0 means none, and is static so every provider
     * instance, the runnable and getMiAiStartState see one value; startAlgoAnalyse sets it and the
     * finish path in call resets it to 0.
     */
    public static AtomicInteger sStartState = new AtomicInteger(0);
    
    /**
     * Holds the reason code from the last finish request; finishAlgoAnalyse overwrites it on each
     * call.
     */
    public int mFinishType;

    /**
     * The table operations below do nothing; callers get 0 or null because all real work goes
     * through call.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Each branch fills the same result Bundle. A caller other than the allowed package gets null
     * for every method name. The allowed caller gets an empty Bundle for a name that no branch
     * handles. The OCR branch checks the caller itself because it is tested before the shared
     * package check.
     */
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        long start = System.currentTimeMillis();
        Bundle result = new Bundle();
        if ("method_get_ocr_result_by_path".equals(method)) {
            String callingPackage = getCallingPackage();
            if (!"com.xiaomi.aicr".equals(callingPackage)) {
                DefaultLogger.w("GalleryOpenHelperProvider","Calling Package not aicr");
                return null;
            }
            Map<String, String> ocrResult = getOcrResult(extras);
            // When no rows match, the Bundle is returned without "result_ocr", so the caller must
            // handle a missing key.
            if (BaseMiscUtil.isValid(ocrResult)) {
                result.putSerializable("result_ocr", (Serializable) ocrResult);
            }
        } else if (!"com.xiaomi.aicr".equals(getCallingPackage())) {
            DefaultLogger.w("GalleryOpenHelperProvider","Calling Package not aicr");
            return null;
        } else if ("method_algo_analyse_start".equals(method)) {
            AlgoProgressManager.w("GalleryOpenHelperProvider", "method_algo_analyse_start");
            int state = startAlgoAnalyse(extras);
            result.putInt("state", state);
        } else if ("method_algo_analyse_finish".equals(method)) {
            AlgoProgressManager.w("GalleryOpenHelperProvider", "method_algo_analyse_finish");
            // With AI core support the finish request returns at once: the stored mode stays as it
            // is and the worker is not cancelled.
            if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo()) {
                return result;
            }
            // The mode is cleared before the cancel, so a queued runnable that still runs
            // afterwards sees 0 and stops instead of starting the worker.
            sStartState.getAndSet(0);
            finishAlgoAnalyse(extras);
        } else if ("method_algo_analyse_update".equals(method)) {
            DefaultLogger.w("GalleryOpenHelperProvider", "method_algo_analyse_update");
            updateAlgoState(result);
        } else if ("method_get_unlabeled_count".equals(method)) {
            DefaultLogger.w("GalleryOpenHelperProvider", "method_get_unlabeled_count");
            getUnlabeledCount(result);
        }
        return result;
    }

    /**
     * Returns null when the "key_common_paths" list is absent or invalid or when nothing matches.
     * Otherwise it maps each matched row's stored path to its OCR text.
     */
    public final Map<String, String> getOcrResult(Bundle extras) {
        if (extras != null && extras.containsKey("key_common_paths")) {
            ArrayList<String> paths = extras.getStringArrayList("key_common_paths");
            if (!BaseMiscUtil.isValid(paths)) {
                DefaultLogger.w("GalleryOpenHelperProvider","extras path is inValid");
                return null;
            }
            EntityManager instance = GalleryEntityManager.getInstance();
            // Single quotes are doubled so that paths stay literals inside the SQL selection
            List<String> escapedPaths = new ArrayList<>();
            for (String path : paths) {
                escapedPaths.add(path != null ? path.replace("'", "''") : null);
            }
            // Joining with "','" and wrapping the result in "('" and "')" gives an IN list such as
            // ('a.jpg','b.jpg').
            String pathsStr = TextUtils.join("','", escapedPaths);
            // COLLATE NOCASE makes the match ignore case, so the map keys are the stored paths and
            // can differ in case from the requested ones. The string "10" is passed as the last
            // query argument.
            List<OcrResult> ocrResultList = instance.query(OcrResult.class, "path COLLATE NOCASE in ('" + pathsStr + "')", null, null, String.valueOf(10));
            if (BaseMiscUtil.isValid(ocrResultList)) {
                Map<String, String> ocrMap = new HashMap<>();
                for (OcrResult item : ocrResultList) {
                    // Only an error code of -1 yields the OCR text. Any other code maps the path
                    // to the literal "empty".
                    ocrMap.put(item.getPath(), item.getErrorCode() == -1 ? item.getOcrResult() : "empty");
                }
                return ocrMap;
            }
            return null;
        }
        DefaultLogger.w("GalleryOpenHelperProvider","extras path not contains");
        return null;
    }

    /**
     * Returns the accepted mode, which is also stored in sStartState. Any running data read is
     * stopped first, even when the request ends up rejected as 0.
     */
    public final int startAlgoAnalyse(final Bundle extras) {
        int state = 0;
        if (extras != null && extras.containsKey("state")) {
            if (AlgorithmDataReadProgressManager.isRunning()) {
                AlgorithmDataReadProgressManager.stopRead("AlgoAnalyse start");
            }
            if (WriteDataHelper.INSTANCE.isRunning()) {
                AlgoUtils.stopRead("AlgoAnalyse start");
            }
            int requestedState = extras.getInt("state");
            // Modes 1, 2 and 4 are accepted as given and unknown values become 0. Mode 3 is kept
            // only with AI core support or when isNeedToNoChargingAnalyse allows it. For example,
            // a request for 3 with a 600-image scene backlog and no AI core returns 0 and queues
            // nothing.
            switch (requestedState) {
                case 1:
                case 2:
                    state = requestedState;
                    break;
                case 3:
                    // analysing without charging is only allowed for AI core or a small backlog
                    if (AiCoreSupportHelper.INSTANCE.isSupportUseAiCoreAlgo() || isNeedToNoChargingAnalyse()) {
                        state = 3;
                    }
                    break;
                case 4:
                    state = 4;
                    break;
                default:
                    state = 0;
                    break;
            }
            sStartState.getAndSet(state);
            if (state != 0) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "startAlgoAnalyse post mStartAlgoRunnable state:" + requestedState);
                // Removing before posting keeps at most one copy of the runnable queued when start
                // requests repeat.
                ThreadManager.getAlgoAnalyseHandler().removeCallbacks(mStartAlgoRunnable);
                ThreadManager.getAlgoAnalyseHandler().post(mStartAlgoRunnable);
            }
            return state;
        }
        AlgoProgressManager.e("GalleryOpenHelperProvider", "extras state not contains");
        return 0;
    }

    /**
     * Reads sStartState when it runs, not when it was posted, so a finish or a mode change in
     * between takes effect. While the card update worker is busy, it re-queues itself every 3000
     * ms.
     */
    public Runnable mStartAlgoRunnable = new Runnable() {
        @Override
        public void run() {
            if (sStartState.get() == 0) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "mStartAlgoRunnable INVALID_AI_ANALYSE_TYPE");
                ThreadManager.getAlgoAnalyseHandler().removeCallbacks(mStartAlgoRunnable);
            } else if (CardUpdateWorkerProvider.CardUpdateWorker.Companion.isRunning()) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "mStartAlgoRunnable isRunning");
                ThreadManager.getAlgoAnalyseHandler().removeCallbacks(mStartAlgoRunnable);
                ThreadManager.getAlgoAnalyseHandler().postDelayed(mStartAlgoRunnable, 3000);
            } else {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "mStartAlgoRunnable execDirectly");
                // Progress and remaining time are pushed with the current mode just before the
                // worker starts.
                AlgoProgressManager.setProgressToMIAI(AlgoProgressManager.calTotalProgress(), sStartState.get(), AlgoProgressManager.calTotalRemainingTime());
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.execDirectly(false,false, sStartState.get());
            }
        }
    };

    /**
     * Reports the stored mode only while work is live, meaning the worker is running or the
     * runnable is still queued. For example, a stored mode of 2 after the worker has finished,
     * with nothing queued, is reported as status 0.
     */
    public final Bundle updateAlgoState(Bundle result) {
        int progress = AlgoProgressManager.calTotalProgress();
        int remainingTime = AlgoProgressManager.calTotalRemainingTime();
        int state = sStartState.get();
        boolean isRunning = CardUpdateWorkerProvider.CardUpdateWorker.Companion.isRunning();
        boolean isPostDelayed = ThreadManager.getAlgoAnalyseHandler().hasCallbacks(mStartAlgoRunnable);
        if (!isRunning && !isPostDelayed) {
            state = 0;
        }
        result.putInt("analyse_progress", progress);
        result.putInt("analyse_status", state);
        result.putInt("time", remainingTime);
        DefaultLogger.w("GalleryOpenHelperProvider", "updateAlgoState analyse_progress %d, analyse_status %d, time %d", progress, state, remainingTime);
        return result;
    }

    /**
     * The image count is the largest backlog across the supported algorithms, not their sum. For
     * example, scene 100−40=60 and face 80−10=70 give 70.
     */
    public final void getUnlabeledCount(Bundle result) {
        int imageUnlabeledCount = 0;
        int videoUnlabeledCount = 0;
        if (AlgoProgressManager.isGallerySceneSupport()) {
            int sceneAllCount = GalleryPreferences.GalleryScenePref.getGallerySceneAllCount();
            int sceneProcessedCount = GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
            DefaultLogger.w("GalleryOpenHelperProvider", "getUnlabeledCount sceneAllCount %d, sceneProgressedCount %d", sceneAllCount, sceneProcessedCount);
            imageUnlabeledCount = Math.max(0, sceneAllCount - sceneProcessedCount);
        }
        if (AlgoProgressManager.isGalleryFaceSupport()) {
            int faceAllCount = GalleryPreferences.GalleryFacePref.getGalleryFaceAllCount();
            int faceProcessedCount = GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
            DefaultLogger.w("GalleryOpenHelperProvider", "getUnlabeledCount faceAllCount %d, faceProgressedCount %d", faceAllCount, faceProcessedCount);
            imageUnlabeledCount = Math.max(imageUnlabeledCount, faceAllCount - faceProcessedCount);
        }
        if (AlgoProgressManager.isOCRLocalSupport()) {
            int ocrAllCount = GalleryPreferences.OCRPref.getOCRAllCount();
            int ocrProcessedCount = GalleryPreferences.OCRPref.getOCRProcessedCount();
            DefaultLogger.w("GalleryOpenHelperProvider", "getUnlabeledCount ocrLocalAllCount %d, ocrLocalProgressedCount %d", ocrAllCount, ocrProcessedCount);
            imageUnlabeledCount = Math.max(imageUnlabeledCount, ocrAllCount - ocrProcessedCount);
        }
        if (AlgoProgressManager.isAIClipSupport()) {
            int allClipCount = GalleryPreferences.AIClipPref.getAIClipAllCount();
            int processedClipCount = GalleryPreferences.AIClipPref.getAIClipProcessedCount();
            int unproccessedVideo = GalleryPreferences.AIClipPref.getAIClipUnprocessedVideoCount();
            DefaultLogger.w("GalleryOpenHelperProvider", "getUnlabeledCount allClipCount %d, processedClipCount %d, unProcessClipVideoCount %d", allClipCount, processedClipCount, unproccessedVideo);
            // Clip totals include videos, so the unprocessed videos are subtracted from the image
            // figure. For example, 200 total, 50 processed and 30 videos give 120 images and 30
            // videos.
            imageUnlabeledCount = Math.max(imageUnlabeledCount, allClipCount - processedClipCount - unproccessedVideo);
            videoUnlabeledCount = Math.max(0, unproccessedVideo);
        }
        result.putInt("image", imageUnlabeledCount);
        result.putInt("video", videoUnlabeledCount);
    }

    /**
     * A null extras gives type 0, which falls into the default branch. Removing the queued
     * runnable first keeps it from starting the worker again after the cancel.
     */
    public final void finishAlgoAnalyse(Bundle extras) {
        mFinishType = extras != null ? extras.getInt("finish_type") : 0;
        DefaultLogger.w("GalleryOpenHelperProvider", "finishtAlgoAnalyse");
        ThreadManager.getAlgoAnalyseHandler().removeCallbacks(mStartAlgoRunnable);
        switch (mFinishType) {
            case 1:
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.cancel("temprature");
                break;
            case 2:
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.cancel("no_charing");
                break;
            case 3:
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.cancel("screen_on");
                break;
            // Type 4 and every unlisted type cancel with the same "time" reason.
            case 4:
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.cancel("time");
                break;
            default:
                CardUpdateWorkerProvider.CardUpdateWorker.Companion.cancel("time");
                break;
        }
    }

    /**
     * Returns false as soon as any supported algorithm has 501 or more unprocessed images, or the
     * clip data has 101 or more unprocessed videos. Otherwise it returns true only if some backlog
     * is positive. For example, a scene backlog of 300 with the others at 0 gives true.
     */
    public final boolean isNeedToNoChargingAnalyse() {
        int unProcessSceneCount = 0;
        int unProcessFaceCount = 0;
        int unProcessOcrCount = 0;
        int unProcessClipCount = 0;
        if (AlgoProgressManager.isGallerySceneSupport()) {
            int imageAllSceneTagCount = GalleryPreferences.GalleryScenePref.getGallerySceneAllCount();
            int imageSuccessSceneTagCount = GalleryPreferences.GalleryScenePref.getGallerySceneProcessedCount();
            // Only the scene backlog is clamped at 0 here; the face, OCR and clip differences are
            // used as computed.
            unProcessSceneCount = Math.max(imageAllSceneTagCount - imageSuccessSceneTagCount, 0);
            if (unProcessSceneCount >= 501) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "isNeedToNoChargingAnalyse scene false");
                return false;
            }
        }
        if (AlgoProgressManager.isGalleryFaceSupport()) {
            int imageAllFaceTagCount = GalleryPreferences.GalleryFacePref.getGalleryFaceAllCount();
            int imageSuccessFaceTagCount = GalleryPreferences.GalleryFacePref.getGalleryFaceProcessedCount();
            unProcessFaceCount = imageAllFaceTagCount - imageSuccessFaceTagCount;
            if (unProcessFaceCount >= 501) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "isNeedToNoChargingAnalyse face false");
                return false;
            }
        }
        if (AlgoProgressManager.isOCRLocalSupport()) {
            int imageAllOCRLocalTagCount = GalleryPreferences.OCRPref.getOCRAllCount();
            int imageSuccessOCRLocalCount = GalleryPreferences.OCRPref.getOCRProcessedCount();
            unProcessOcrCount = imageAllOCRLocalTagCount - imageSuccessOCRLocalCount;
            if (unProcessOcrCount >= 501) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "isNeedToNoChargingAnalyse ocr false");
                return false;
            }
        }
        if (AlgoProgressManager.isAIClipSupport()) {
            int imageAllClipCount = GalleryPreferences.AIClipPref.getAIClipAllCount();
            int imageSuccessClipCount = GalleryPreferences.AIClipPref.getAIClipProcessedCount();
            int unproccessedVideo = GalleryPreferences.AIClipPref.getAIClipUnprocessedVideoCount();
            // The 501 limit applies to clip images after videos are removed, but the final
            // positive check uses the full clip backlog including videos.
            unProcessClipCount = imageAllClipCount - imageSuccessClipCount;
            int unProcessClipImageCount = unProcessClipCount - unproccessedVideo;
            if (unProcessClipImageCount >= 501 || unproccessedVideo >= 101) {
                AlgoProgressManager.w("GalleryOpenHelperProvider", "isNeedToNoChargingAnalyse clip false " +
                        "unProcessClipImageCount:" + unProcessClipImageCount + ",unProcessClipVideoCount:" + unproccessedVideo);
                return false;
            }
        }
        if (unProcessSceneCount > 0 || unProcessFaceCount > 0 || unProcessOcrCount > 0 || unProcessClipCount > 0) {
            return true;
        }
        AlgoProgressManager.w("GalleryOpenHelperProvider", "isNeedToNoChargingAnalyse false unProcessedImageIds & unProcessedVideoIds is 0");
        return false;
    }

    /**
     * Gives other code the current analysis mode without a provider instance; 0 means no mode is
     * set.
     */
    public static int getMiAiStartState() {
        if (sStartState != null) {
            return sStartState.get();
        }
        return 0;
    }
}
