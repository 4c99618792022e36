/*
 * Runs scene analysis over the existing gallery media, then fills in scene heatmap results, but
 * only when the battery state allows sync or the device is plugged in. process registers a battery
 * receiver, hands a budget of 200 items to the inherited processInternal, runs
 * processHeatmapImage, and unregisters the receiver at the end. The class overrides
 * getToProcessItems to choose media and processItems to analyse a list of them. processItems
 * records each analysed id in mSubmitIds and counts images and videos, so later choices skip those
 * ids and the heatmap pass spends only what is left of the budget.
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
import com.miui.gallery.assistant.manager.request.AnalyticGallerySceneRequest;
import com.miui.gallery.assistant.manager.request.param.AnalyticGallerySceneParam;
import com.miui.gallery.assistant.manager.result.AlgorithmResult;
import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.card.Card;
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

public class ExistAnalyticSceneTask extends ExistImageFeatureTask {
    /**
     * Created fresh by initPowerState and cleared by unregisterPowerReceiver, so a non-null value
     * means a receiver is registered.
     */
    public PowerChangedReceiver mPowerChangedReceiver;
    /**
     * Ids whose batch finished with result code 0 in this task; getToProcessItems skips them so a
     * later batch does not pick them again.
     */
    public Set<Long> mSubmitIds = new HashSet<>();
    /**
     * The batch request in flight, kept so setCancelled can pass a cancel on to it.
     */
    public AnalyticGallerySceneRequest mCurrentAnalyticRequest;
    /**
     * Counts of images and videos analysed successfully; processHeatmapImage treats their sum as
     * the part of the 200 budget already used.
     */
    public int mImageCount;
    public int mVideoCount;
    /**
     * Whether any version 2 scene row existed when items were last chosen; passed to the start and
     * end statistics.
     */
    public boolean mHasProcessedSuccess = false;
    /**
     * Status passed to the progress and statistics calls; changed only through setAnalyseStatus.
     */
    public int mAnalyseStatus = 0;

    public ExistAnalyticSceneTask(int type) {
        super(type);
        // Seeds the scanned-id water level from the stored preference.
        mLevelAtomic = new AtomicInteger(GalleryPreferences.GalleryScenePref.getGallerySceneMediaWaterLevel());
    }

    @Override
    public boolean process(JSONObject originalJsonData) throws Exception {
        // Registering first also stores whether the current battery state allows sync, which the
        // check below reads.
        initPowerState(GalleryApp.sGetAndroidContext());
        try {
            if (GalleryPreferences.Sync.getPowerCanSync() || GalleryPreferences.Sync.getIsPlugged()) {
                DefaultLogger.d(TAG, "Start process exist media");
                mStartTime = System.currentTimeMillis();
                processInternal(originalJsonData, 11, getProcessCount());
                processHeatmapImage();
            } else {
                DefaultLogger.e(TAG, "The power is weak and not charging,abort processing!");
                statisticTriggerEvent(11, "failed", 0, 0L);
                // With too little power and no charger, this class is reposted to the pending task
                // queue under type 11, the same type used for processInternal above.
                PendingTaskManager.getInstance().postTask(11, null, ExistAnalyticSceneTask.class.getSimpleName());
            }
        } finally {
            // The finally clause unregisters the receiver even when processing throws; both
            // branches return false.
            unregisterPowerReceiver(GalleryApp.sGetAndroidContext());
        }
        return false;
    }

    /**
     * Runs heatmap scene tagging in two passes. The first pass covers media of the newest card not
     * yet handled. If fewer than 200 items were handled in this run, the second pass covers media
     * whose version 2 scene rows have leftTopX below 0. For example, 150 batch items plus 20 card
     * items leave 30 for the second pass.
     */
    public void processHeatmapImage(){
        int size = mImageCount + mVideoCount;
        String selection = Card.BASE_UI_CARD_SELECTION;
        List<String> assistantHeatmapCalculateds = GalleryPreferences.Assistant.getAssistantHeatmapCalculated();
        if(BaseMiscUtil.isValid(assistantHeatmapCalculateds)){
            // Copied so the add below changes a list of its own, not the one the preference getter
            // returned.
            assistantHeatmapCalculateds = new ArrayList<>(assistantHeatmapCalculateds);
            // Excludes cards whose row id is already recorded; the ids are joined unquoted, as
            // numbers.
            selection = selection + " AND _id NOT IN (" + TextUtils.join(",", assistantHeatmapCalculateds) + ")";
        }

        // Only the newest card by createTime is fetched, through the limit of 1.
        List<Card> heatMapCards = GalleryEntityManager.getInstance().query(Card.class,
                selection,
                null,
                "createTime desc",
                "1");
        if(BaseMiscUtil.isValid(heatMapCards)){
            Card heatMapCard = heatMapCards.get(0);
            List<String> sha1s = heatMapCard.getSelectedMediaSha1s();

            if(assistantHeatmapCalculateds == null)
                assistantHeatmapCalculateds = new ArrayList<>();
            // Recorded even if none of its media end up analysed, so the same card is not picked
            // on the next run.
            assistantHeatmapCalculateds.add(""+ heatMapCard.getRowId());

            // Sha1 values are quoted and joined, so a and b become sha1 in ('a','b').
            String heatMapSelection = ScenarioConstants.IMAGE_FEATURE_CALCULATION_SELECTION + " AND sha1 in ('" + TextUtils.join("','", sha1s) + "')";
            List<MediaFeatureItem> mediaFeatureItems = BaseImageTask.queryMediaItem(heatMapSelection);
            List<MediaFeatureItem> processItems = getAllProcessedSuccessHeatMapMedias(mediaFeatureItems);
            if (BaseMiscUtil.isValid(processItems)) {
                // If the library does not load, the items are not analysed but are still counted
                // in size below.
                if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries)) {
                    DefaultLogger.d(TAG, "processing %d media", processItems.size());
                    for (MediaFeatureItem item : processItems) {
                        AnalyticFaceAndSceneManager.getInstance().analyticSceneTagSync(item, false);
                    }
                }
                size = size + processItems.size();
            }
        }

        // Saved on every run; when no card was found, the list is stored unchanged.
        GalleryPreferences.Assistant.setAssistantHeatmapCalculated(assistantHeatmapCalculateds);

        if(size < getProcessCount()){
            // Example: getProcessCount 200 minus a size of 170 asks for 30 ids.
            size = getProcessCount() - size;
            Set<Long> toProcessHeatmapMedias = getToProcessHeatmapItems(size);
            if(BaseMiscUtil.isValid(toProcessHeatmapMedias)){
                String heatMapSelection = ScenarioConstants.IMAGE_FEATURE_CALCULATION_SELECTION + " AND _id in (" + TextUtils.join(",", toProcessHeatmapMedias) + ")";
                List<MediaFeatureItem> mediaFeatureItems = BaseImageTask.queryMediaItem(heatMapSelection);
                if (BaseMiscUtil.isValid(mediaFeatureItems)) {
                    if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries)) {
                        DefaultLogger.d(TAG, "processing %d media", mediaFeatureItems.size());
                        for (MediaFeatureItem item : mediaFeatureItems) {
                            AnalyticFaceAndSceneManager.getInstance().analyticSceneTagSync(item, false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects up to num distinct media ids whose version 2 scene row has leftTopX below 0, newest
     * id first. Several rows of one media count once because of the set. Returns an empty set if
     * the cursor is null or no rows match.
     */
    public Set<Long> getToProcessHeatmapItems(int num){
        Set<Long> toProcessIds = new HashSet<>();
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class,
                new String[]{"mediaId"},
                "version = 2 AND leftTopX < 0",
                null, null, null,
                "mediaId DESC", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    toProcessIds.add(Entity.getLong(cursor, "mediaId"));
                    // Checked after each add, so a num of 30 stops at the 30th distinct id.
                    if (toProcessIds.size() >= num) {
                        break;
                    }
                }
            } finally {
                BaseMiscUtil.closeSilently(cursor);
            }
        }
        return toProcessIds;
    }

    // Returns the items that have no scene result with a located heatmap yet.
    public List<MediaFeatureItem> getAllProcessedSuccessHeatMapMedias(List<MediaFeatureItem> mediaFeatureItems){

        // Returns null for a null or empty list. Items with no version 2 row at all are also kept,
        // because only ids with a row where leftTopX is at least 0 are removed. Input order is
        // preserved.
        if(BaseMiscUtil.isValid(mediaFeatureItems)){
            Set<Long> toProcessIds = new HashSet<>();
            for(MediaFeatureItem mediaFeatureItem : mediaFeatureItems){
                toProcessIds.add(mediaFeatureItem.getId());
            }

            if(BaseMiscUtil.isValid(toProcessIds)){
                Cursor cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class,
                        new String[]{"mediaId"},
                        "version = 2 AND leftTopX >= 0 AND mediaId IN (" + TextUtils.join(",", toProcessIds) + ")",
                        null, null, null,
                        "mediaId DESC", null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            toProcessIds.remove(Entity.getLong(cursor, "mediaId"));
                        }
                    } finally {
                        BaseMiscUtil.closeSilently(cursor);
                    }
                }

                List<MediaFeatureItem> toProcessMedias = new ArrayList<>();
                for(MediaFeatureItem mediaFeatureItem : mediaFeatureItems){
                    if(toProcessIds.contains(mediaFeatureItem.getId())){
                        toProcessMedias.add(mediaFeatureItem);
                    }
                }
                return toProcessMedias;
            }
        }
        return null;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        // Passes the cancel on to the batch request currently held, besides the flag set by the
        // superclass.
        if(cancelled && mCurrentAnalyticRequest != null){
            mCurrentAnalyticRequest.cancel();
        }
    }

    @Override
    public boolean processItems(JSONObject originalJsonData, List<MediaFeatureItem> items, boolean isInit, boolean triggerByUser) {

        // A null or empty list counts as success with nothing done.
        if (BaseMiscUtil.isValid(items)) {

            // Waits only for a download that started: without one the library can't come, and the
            // failure below schedules the download task.
            if (!LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries)
                    && LibraryManager.getInstance().downloadGallerySceneLibrary()) {
                // Wait for the download, polling every 20 seconds
                for (int i = 0; i < 3 && !isCancelled(); i++) {
                    if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries)) {
                        DefaultLogger.i(TAG, "try download scene library success");
                        break;
                    }
                    // Each round sleeps 20 seconds at a time while sleepCount is at most 300000,
                    // so it ends after the 16th sleep at 320000 ms or as soon as the library
                    // loads; three rounds wait up to about 16 minutes.
                    int sleepCount = 0;
                    do {
                        try {
                            Thread.sleep(20000);
                            sleepCount += 20000;
                            if (isCancelled()) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            DefaultLogger.i(TAG, "check library exception " + e.getMessage());
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } while (sleepCount <= 300000 && !LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries));
                }

            }

            // A cancel during the wait returns false before any analysis starts.
            if (isCancelled()) {
                return false;
            }

            if (LibraryManager.getInstance().loadLibrary(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries)) {
                DefaultLogger.d(TAG, "processing %d media", items.size());
                // Held in the field so setCancelled can reach it while analyticGallerySceneSync
                // blocks.
                mCurrentAnalyticRequest = new AnalyticGallerySceneRequest(AlgorithmRequest.Priority.PRIORITY_NORMAL,
                        new AnalyticGallerySceneParam(items, true, false, false), true);
                AlgorithmResult algorithmResult = AnalyticFaceAndSceneManager.getInstance().analyticGallerySceneSync(mCurrentAnalyticRequest, items, true, null);
                // A null result or a nonzero code fails the whole batch, and its ids stay out of
                // mSubmitIds.
                if (algorithmResult == null || algorithmResult.getResultCode() != 0) {
                    AlgoProgressManager.w(TAG, "processing " + items.size() + " media result error");
                    return false;
                } else {
                    for (MediaFeatureItem item : items) {
                        mSubmitIds.add(item.getId());
                        if (item.isImage()) {
                            mImageCount++;
                        } else {
                            mVideoCount++;
                        }
                    }
                    return true;
                }

            } else {
                // The download task receives this task's type, its original JSON and the library
                // ids. A JSONException only prints the stack trace, and the task is posted with
                // whatever was put.
                AlgoProgressManager.e(TAG, "loadLibrary fail, schedule download task!");
                JSONObject param = new JSONObject();
                try {
                    param.put("originalType", getType());
                    param.put("originalData", originalJsonData);
                    param.put("libraryIds", GsonUtils.toString(LibraryConstantsHelper.sAnalyticSceneSelectionLibraries));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PendingTaskManager.getInstance().postTask(7,
                        param, LibraryDownloadTask.class.getSimpleName());
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void initPowerState(Context context) {
        // Unregistering first keeps at most one receiver registered when this is called again.
        unregisterPowerReceiver(context);
        mPowerChangedReceiver = new PowerChangedReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery intent
        // at once, or null if there is none; that intent decides the stored power-can-sync flag.
        Intent batteryStatus = context.registerReceiver(mPowerChangedReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryStatus) {
            GalleryPreferences.Sync.setPowerCanSync(BatteryMonitor.isPowerCanSync(context, batteryStatus));
        }
    }

    /**
     * The null check and reset let this run both in process's finally clause and in initPowerState
     * without unregistering twice.
     */
    public void unregisterPowerReceiver(Context context) {
        if (mPowerChangedReceiver != null) {
            context.unregisterReceiver(mPowerChangedReceiver);
            mPowerChangedReceiver = null;
        }
    }

    @Override
    public List<MediaFeatureItem> getToProcessItems(boolean isInit, int limitCount) {

        // The two placeholders are filled from the screenshot album ids, so media in those albums
        // are excluded.
        String selection = String.format(Locale.US, "localGroupId not in (%s,%s)",
                Arrays.stream(AlbumDataHelper.queryScreenshotAlbumId()).boxed().toArray(Object[]::new));
        List<MediaFeatureItem> allImages = BaseImageTask.queryMediaItem(ScenarioConstants.ALL_MEDIA_CALCULATION_SELECTION + " AND " + selection);
        DefaultLogger.d(TAG, "getToProcessItems Scene:allImages.size()=%d, limitCount=%d", allImages.size(), limitCount);

        Set<Long> processSuccessIds = getAllProcessedSuccessMedias();
        DefaultLogger.d(TAG, "Scene:processSuccessIds.size()=%d", processSuccessIds.size());
        // Computed before the empty check, so it reflects the database even when no media are
        // found.
        mHasProcessedSuccess = BaseMiscUtil.isValid(processSuccessIds);

        List<MediaFeatureItem> toProcessIds = new ArrayList<>(limitCount);
        if (!BaseMiscUtil.isValid(allImages)) {
            return toProcessIds;
        }
        for (MediaFeatureItem image : allImages) {
            // The water level follows the highest id among scanned media, taken before any filter,
            // but only up to where the loop stops at limitCount.
            if (mLevel < (int) image.getId()) {
                mLevel = (int) image.getId();
            }

            if (mSubmitIds.contains(image.getId())) {
                continue;
            }

            if (processSuccessIds.contains(image.getId())) {
                continue;
            }

            // Skipped when there is no origin path and the media is either a video or an image
            // with no image path.
            if (TextUtils.isEmpty(image.getOriginPath()) && (!image.isImage() || TextUtils.isEmpty(image.getImagePath()))) {
                continue;
            }
            // Media with unknown size are skipped, and so are extreme shapes: 1000 by 4000 gives
            // 0.25 and is kept, while 1000 by 5000 gives 0.2 and is skipped.
            if (image.getWidth() > 0 && image.getHeight() > 0) {
                float ratio = (image.getWidth() * 1.0f) / (image.getHeight() * 1.0f);
                if (ratio <= 0.2f || ratio >= 5.0f) {
                    DefaultLogger.d(TAG, " else Scene:toProcessIds image width or height not match id:" + image.getId());
                    continue;
                }
            } else {
                continue;
            }
            toProcessIds.add(image);
            if (toProcessIds.size() == limitCount) {
                break;
            }
        }
        // Published so setProcessedImageWaterLevel can store it later.
        mLevelAtomic.set(mLevel);
        DefaultLogger.d(TAG, "getToProcessItems Processing %d media!", toProcessIds.size());

        return toProcessIds;
    }

    /**
     * Returns every media id with a version 2 scene row, grouped so each id appears once, or an
     * empty set if the cursor is null.
     */
    public static Set<Long> getAllProcessedSuccessMedias() {
        Set<Long> processedIds = new HashSet<>();
        Cursor cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class,
                new String[]{"mediaId"},
                "version = 2",
                null, "mediaId", null,
                "mediaId DESC", null);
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
    public void handleTaskProgress(boolean isSuccess, boolean isLackStorage) {
        // The progress and statistics calls below all tag the scene algorithm and carry
        // mAnalyseStatus.
        AlgoProgressManager.handleAIAnalyseUpdateState(AlgoProgressManager.ALGO_TYPE.SCENE, mAnalyseStatus, isSuccess, isLackStorage);
    }

    @Override
    public void handleAlgoStartStat() {
        AlgoProgressManager.statAlgoStart(AlgoProgressManager.ALGO_TYPE.SCENE, mHasProcessedSuccess, mAnalyseStatus);
    }

    @Override
    public void handleAlgoFinishStat(long duration, int processCount) {
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.SCENE, "finish", "finish",
                duration, processCount, mHasProcessedSuccess, mAnalyseStatus);
    }

    @Override
    public void handleAlgoInterruptStat(long duration, int processCount) {
        AlgoProgressManager.statAlgoEnd(AlgoProgressManager.ALGO_TYPE.SCENE, "interrupt", getCancelReason(),
                duration, processCount, mHasProcessedSuccess, mAnalyseStatus);
    }

    @Override
    public void setProcessedImageWaterLevel() {
        // Persists the highest media id scanned by getToProcessItems.
        if (mLevelAtomic != null) {
            GalleryPreferences.GalleryScenePref.setGallerySceneMediaIdWaterLevel(mLevelAtomic.get());
        }
    }

    public void setAnalyseStatus(int status) {
        mAnalyseStatus = status;
    }

    /**
     * Tracks whether the device charged at any point, and how many percentage points the battery
     * has dropped since the first broadcast received after registration.
     */
    public class PowerChangedReceiver extends BroadcastReceiver {

        public int mStartPower = -1;
        public int mPowerReduce;
        public boolean mIsEverCharged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Latches: once any broadcast reports charging, the flag stays true for this receiver.
            mIsEverCharged = mIsEverCharged || (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING);
            DefaultLogger.d(TAG, "is ever charged %s", mIsEverCharged);
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Converted to a percentage, so a level of 45 on a scale of 50 gives 90.
                level = level * 100 / scale;
                // The first reading, normally the sticky broadcast delivered on registration,
                // becomes the baseline; a start of 90 and a later 85 give a reduce of 5.
                if (mStartPower < 0) {
                    mStartPower = level;
                } else {
                    mPowerReduce = mStartPower - level;
                    DefaultLogger.d(TAG, "power reduce %d", mPowerReduce);
                }
            }
        }
    }

    @Override
    public int getDefaultImageCountEachTime() {
        // The default count each time is 100, half of the 200 from getProcessCount, which process
        // passes to processInternal and which processHeatmapImage fills up to.
        return 100;
    }

    public int getProcessCount(){
        return 200;
    }

    @Override
    public boolean requireCharging() {
        return true;
    }
}
