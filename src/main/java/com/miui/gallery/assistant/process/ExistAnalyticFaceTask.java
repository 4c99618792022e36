/*
 * Runs face analysis over the existing gallery images in batches. process registers a battery
 * receiver and refreshes the power-can-sync preference from it, then either reposts itself for
 * later or hands off to the inherited processInternal with a batch size of 200. The overrides give
 * the base class its candidate query, its batch analysis with on-demand face library loading, the
 * water-level persistence and the progress and statistics hooks. mSubmitIds and
 * mLevel/mLevelAtomic are shared between batches on the same task object, and the receiver is
 * always unregistered in a finally block.
 */
package com.miui.gallery.assistant.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryConstantsHelper;
import com.miui.gallery.assistant.library.LibraryDownloadTask;
import com.miui.gallery.assistant.library.LibraryManager;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.assistant.manager.AlgorithmRequest;
import com.miui.gallery.assistant.manager.AnalyticFaceAndSceneManager;
import com.miui.gallery.assistant.manager.request.AnalyticGalleryFaceRequest;
import com.miui.gallery.assistant.manager.request.param.AnalyticGalleryFaceParam;
import com.miui.gallery.assistant.manager.result.AlgorithmResult;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.card.scenario.ScenarioConstants;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.pendingtask.PendingTaskManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistAnalyticFaceTask extends ExistImageFeatureTask {
    /**
     * Stays non-null only while registered. unregisterPowerReceiver checks it and clears it so
     * that a receiver is never unregistered twice, which Android rejects with
     * IllegalArgumentException.
     */
    public PowerChangedReceiver mPowerChangedReceiver;
    /**
     * Ids from batches whose analysis returned result code 0. Nothing here clears the set, so
     * later candidate scans by this object skip them.
     */
    public Set<Long> mSubmitIds = new HashSet<>();
    /**
     * Kept so that setCancelled can cancel the analysis that is in flight.
     */
    public AnalyticGalleryFaceRequest mCurrentAnalyticRequest;
    /**
     * Set by each candidate scan to whether any face rows exist, then reported with the start and
     * end statistics.
     */
    public boolean mHasProcessedSuccess = false;
    public int mAnalyseStatus = 0;

    public ExistAnalyticFaceTask(int triggerType) {
        super(triggerType);
        // The water level starts at the stored preference, and getToProcessItems raises it to the
        // highest media id it scanned.
        mLevelAtomic = new AtomicInteger(GalleryPreferences.GalleryFacePref.getGalleryFaceMediaWaterLevel());
    }

    @Override
    public boolean process(JSONObject data) throws Exception {
        // The sticky battery broadcast updates the power-can-sync preference before the check
        // below reads it.
        initPowerState(GalleryApp.sGetAndroidContext());
        try {
            // The task aborts only when the power is weak and not plugged in. It then posts task
            // type 18 again under this class name so it can run later.
            if (!GalleryPreferences.Sync.getPowerCanSync() && !GalleryPreferences.Sync.getIsPlugged()) {
                DefaultLogger.e(TAG, "The power is weak and not charging,abort processing!");
                statisticTriggerEvent(18, "failed", 0, 0L);
                PendingTaskManager.getInstance().postTask(18, null, ExistAnalyticFaceTask.class.getSimpleName());
            } else {
                DefaultLogger.d(TAG, "Start process exist media");
                mStartTime = System.currentTimeMillis();
                processInternal(data, 18, getProcessCount());
            }
        } finally {
            // The finally block unregisters the receiver even when processInternal throws.
            unregisterPowerReceiver(GalleryApp.sGetAndroidContext());
        }
        return false;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        if ((cancelled) && (mCurrentAnalyticRequest != null)) {
            mCurrentAnalyticRequest.cancel();
        }
    }

    public int getProcessCount() {
        return 200;
    }

    @Override
    public boolean processItems(JSONObject data, List<MediaFeatureItem> mediaFeatureItemList,
                                   boolean isLow2Middle, boolean isMiddle2High) {
        if (!BaseMiscUtil.isValid(mediaFeatureItemList)) {
            return true;
        }
        // Waits only for a download that started: without one the library can't come, and the failure
        // below schedules the download task.
        if (!LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries)
                && LibraryManager.getInstance().downloadGalleryFaceLibrary()) {
            // Up to 3 rounds, each polling every 20 seconds for at most 5 minutes
            for (int i = 0; i < 3; i++) {
                if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries)) {
                    DefaultLogger.i(TAG, "try download face library success");
                    break;
                }
                // Counts milliseconds. The condition is checked after each sleep, so a round stops
                // after the 16th sleep, when count reaches 320000, unless the library loads
                // earlier.
                int count = 0;

                do {
                    try {
                        Thread.sleep(20000L);
                        count += 20000;
                    } catch (InterruptedException e) {
                        DefaultLogger.i(TAG, "check library exception " + e.getMessage());
                        // Restores the interrupt flag, and the break leaves only this round. Later
                        // rounds then fail their first sleep at once, so they end quickly.
                        Thread.currentThread().interrupt();
                        break;
                    }
                } while (count <= 5 * 60 * 1000 && !LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries));
            }
        }

        // A final load attempt decides whether to analyse or to schedule the download.
        if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries)) {
            DefaultLogger.d(TAG, "processing %d media", mediaFeatureItemList.size());
            mCurrentAnalyticRequest = new AnalyticGalleryFaceRequest(AlgorithmRequest.Priority.PRIORITY_NORMAL, new AnalyticGalleryFaceParam(mediaFeatureItemList, false, false), true);
            AlgorithmResult result = AnalyticFaceAndSceneManager.getInstance().analyticGalleryFaceSync(mCurrentAnalyticRequest, mediaFeatureItemList, true, null);
            // Only result code 0 marks the batch as submitted. On a null result or any other code
            // the ids stay eligible for the next scan, unless face rows exist for them.
            if (result != null && result.getResultCode() == 0) {
                for (MediaFeatureItem mediaFeatureItem : mediaFeatureItemList) {
                    mSubmitIds.add(mediaFeatureItem.getId());
                }
                return true;
            } else {
                DefaultLogger.w(TAG, "processing %d media result error", mediaFeatureItemList.size());
                return false;
            }
        } else {
            DefaultLogger.e(TAG, "loadLibrary fail, schedule download task!");
            DefaultLogger.fi(TAG, "loadLibrary fail, schedule download task!");
            // The payload holds this task's type and input plus the library ids as JSON text. If a
            // put throws, the partial payload is still posted.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("originalType", getType());
                jsonObject.put("originalData", data);
                jsonObject.put("libraryIds", GsonUtils.toString(LibraryConstantsHelper.sAnalyticFaceSelectionLibraries));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PendingTaskManager.getInstance().postTask(7, jsonObject,
                    LibraryDownloadTask.class.getSimpleName());
            return false;
        }
    }

    @Override
    public void initPowerState(Context context) {
        // Unregistering first keeps a repeated call from leaving an earlier receiver registered.
        unregisterPowerReceiver(context);
        mPowerChangedReceiver = new PowerChangedReceiver();
        // For ACTION_BATTERY_CHANGED, registerReceiver returns the current sticky intent at once.
        // On null the stored preference is left as it was.
        Intent batteryStickyReceiver = context.registerReceiver(mPowerChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStickyReceiver != null) {
            GalleryPreferences.Sync.setPowerCanSync(BatteryMonitor.isPowerCanSync(context, batteryStickyReceiver));
        }
    }

    public void unregisterPowerReceiver(Context context) {
        if (mPowerChangedReceiver != null) {
            context.unregisterReceiver(mPowerChangedReceiver);
            mPowerChangedReceiver = null;
        }
    }

    /**
     * Tracks whether charging was ever seen and how far the battery percentage has dropped since
     * the first reading.
     */
    public class PowerChangedReceiver extends BroadcastReceiver {
        public boolean mIsEverCharged = false;
        public int mStartPower = -1;
        public int mPowerReduce;

        public PowerChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            // Once charging is seen the flag stays true for the life of the receiver.
            mIsEverCharged = mIsEverCharged || status == BatteryManager.BATTERY_STATUS_CHARGING;
            DefaultLogger.d(TAG, "is ever charged %s", mIsEverCharged);
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Converts to a percentage, for example level 45 with scale 50 gives 90.
                int curPower = level * 100 / scale;
                // The first reading becomes the baseline. After that, a start of 90 and a current
                // 85 gives a reduce of 5, and charging above the start makes it negative.
                if (mStartPower < 0) {
                    mStartPower = curPower;
                } else {
                    mPowerReduce = mStartPower - curPower;
                    DefaultLogger.d(TAG, "power reduce %d", mPowerReduce);
                }
            }
        }
    }

    @Override
    public int getDefaultImageCountEachTime() {
        return 100;
    }

    @Override
    public List<MediaFeatureItem> getToProcessItems(boolean isCharging, int successCountEachTime) {
        // The format has exactly two placeholders, so the screenshot album id array must supply at
        // least two values. Extra values are ignored, and fewer values throw
        // MissingFormatArgumentException.
        String extraSelection = String.format(Locale.US, "localGroupId not in (%s,%s)",
                Arrays.stream(AlbumDataHelper.queryScreenshotAlbumId()).boxed().toArray(Object[]::new));
        List<MediaFeatureItem> allImages = queryMediaItem(ScenarioConstants.ALL_MEDIA_CALCULATION_SELECTION + " AND " + extraSelection);
        DefaultLogger.d(TAG, "getToProcessItems Face:allImages.size()=%d, limitCount=%d",
                allImages.size(), successCountEachTime);
        Set<Long> processSuccessIds = getAllProcessedSuccessMedias();
        DefaultLogger.d(TAG, "Face:processSuccessIds.size()=%d", processSuccessIds.size());
        mHasProcessedSuccess = BaseMiscUtil.isValid(processSuccessIds);
        List<MediaFeatureItem> toProcessIds = new ArrayList<>(successCountEachTime);
        if (!BaseMiscUtil.isValid(allImages)) {
            return toProcessIds;
        }
        for (MediaFeatureItem item : allImages) {
            // The level is raised for every scanned item, skipped ones included, but only up to
            // the item where the scan breaks.
            mLevel = Math.max(mLevel, (int) item.getId());
            // Skips an item if it was submitted earlier by this task, already has face rows, has
            // no usable path, or has a non-positive width or height. A path is unusable when the
            // origin path is empty and the item is either not an image or has no image path.
            if (mSubmitIds.contains(item.getId())
                    || processSuccessIds.contains(item.getId())
                    || (TextUtils.isEmpty(item.getOriginPath())
                    && (!item.isImage() || TextUtils.isEmpty(item.getImagePath())))
                    || item.getWidth() <= 0
                    || item.getHeight() <= 0) {
                continue;
            }
            // Multiplying by 1f forces float division. 1000x4000 gives 0.25 and is accepted, while
            // 1000x6000 gives about 0.167 and is rejected.
            float like = (item.getWidth() * 1f / item.getHeight());
            if (like > 0.2f && like < 5f) {
                toProcessIds.add(item);
                // A limit of 0 never triggers the break, because the size is at least 1 after an
                // add.
                if (toProcessIds.size() == successCountEachTime) {
                    break;
                }
            } else {
                DefaultLogger.d(TAG, " else Face:toProcessIds image width or height not match id:" + item.getId());
            }
        }
        // Publishes the scanned level so that setProcessedImageWaterLevel can persist it.
        mLevelAtomic.set(mLevel);
        DefaultLogger.d(TAG, "getToProcessItems " + "Processing %d media!", toProcessIds.size());
        return toProcessIds;
    }

    public static Set<Long> getAllProcessedSuccessMedias() {
        Set<Long> processedIds = new HashSet<>();
        // Groups by mediaId so each media id appears once, and keeps only rows with version 1 and
        // a faceFlag other than 4.
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(FaceInfo.class, new String[]{"mediaId"}, "version = 1 AND faceFlag != 4",
                null, "mediaId", null, "mediaId DESC", null);
        // A null cursor yields an empty set, and the finally block closes any cursor that was
        // opened.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    processedIds.add(Entity.getLong(cursor, "mediaId"));
                }
            } finally {
                BaseMiscUtil.closeSilently(cursor);
            }
        }
        return processedIds;
    }

    @Override
    public void setProcessedImageWaterLevel() {
        // Saves the water level and marks the face algorithm as executed.
        if (mLevelAtomic != null) {
            GalleryPreferences.GalleryFacePref.setGalleryFaceMediaIdWaterLevel(mLevelAtomic.get());
            AlgoUtils.setFaceAlgoExecuted(true);
        }
    }

    @Override
    public boolean requireCharging() {
        // Reports to the base class that this task needs charging.
        return true;
    }

    @Override
    public void handleTaskProgress(boolean isStart, boolean isLocalAlbumEmpty) {
        // Passes the status last given to setAnalyseStatus along with the start and empty-album
        // flags.
        AlgoProgressManager.handleAIAnalyseUpdateState(AlgoProgressManager.ALGO_TYPE.FACE, mAnalyseStatus,
                isStart, isLocalAlbumEmpty);
    }

    @Override
    public void handleAlgoStartStat() {
        AlgoProgressManager.statAlgoStart(AlgoProgressManager.ALGO_TYPE.FACE, mHasProcessedSuccess, mAnalyseStatus);
    }

    @Override
    public void handleAlgoFinishStat(long startTime, int progress) {
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.FACE, "finish",
                "finish", startTime, progress, mHasProcessedSuccess, mAnalyseStatus);
    }

    @Override
    public void handleAlgoInterruptStat(long startTime, int progress) {
        // Uses the cancel reason as the end detail where the finish path uses "finish".
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.FACE, "interrupt", getCancelReason(),
                startTime, progress, mHasProcessedSuccess, mAnalyseStatus);
    }

    /**
     * Affects only the progress and statistics calls made after it.
     */
    public void setAnalyseStatus(int status) {
        mAnalyseStatus = status;
    }
}
