package com.miui.gallery.assistant.process;

import android.content.Context;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analysis of the gallery's existing images in batches: processInternal takes the items to
 * process (getToProcessItems) batch by batch, hands each batch to processItems, keeps the highest
 * processed media id as the water level, and reports start, progress, end and interruption to
 * the subclass's hooks. The image features themselves (quality scores, cluster features) come
 * from an algorithm library that this build does not have, so this class's own processItems
 * processes nothing; the scene and face tasks extend it with their analyses.
 */
public class ExistImageFeatureTask extends BaseImageTask {
    protected final String TAG = getClass().getSimpleName();
    /** The highest media id processed in this run. */
    public int mLevel;
    /** The water level: media ids up to it have been processed. */
    public AtomicInteger mLevelAtomic = new AtomicInteger(0);
    public long mStartTime;

    public ExistImageFeatureTask(int type) {
        super(type);
    }

    @Override
    public DownloadType onGetImageDownloadType() {
        return DownloadType.THUMBNAIL;
    }

    @Override
    public int getNetworkType() {
        return 0;
    }

    @Override
    public boolean requireCharging() {
        return false;
    }

    @Override
    public boolean requireDeviceIdle() {
        return false;
    }

    @Override
    public boolean process(JSONObject data) throws Exception {
        mStartTime = System.currentTimeMillis();
        processInternal(data, getType(), getProcessCount());
        return false;
    }

    public int getProcessCount() {
        return getDefaultImageCountEachTime();
    }

    public int getDefaultImageCountEachTime() {
        return 100;
    }

    /**
     * Processes batches of at most getDefaultImageCountEachTime items until processCount items
     * were handed over, none are left, a batch fails or the task is cancelled.
     */
    public void processInternal(JSONObject data, int type, int processCount) {
        long start = System.currentTimeMillis();
        mLevel = mLevelAtomic.get();
        handleAlgoStartStat();
        int processed = 0;
        boolean interrupted = false;
        while (processed < processCount) {
            if (isCancelled()) {
                interrupted = true;
                break;
            }
            List<MediaFeatureItem> items = getToProcessItems(true,
                    Math.min(getDefaultImageCountEachTime(), processCount - processed));
            if (items == null || items.isEmpty()) {
                break;
            }
            boolean success = processItems(data, items, false, false);
            processed += items.size();
            setProcessedImageWaterLevel();
            if (!success) {
                break;
            }
        }
        long duration = System.currentTimeMillis() - start;
        if (interrupted) {
            handleAlgoInterruptStat(duration, processed);
            statisticTriggerEvent(type, "interrupt", processed, duration);
        } else {
            handleTaskProgress(true, false);
            handleAlgoFinishStat(duration, processed);
            statisticTriggerEvent(type, "finish", processed, duration);
        }
    }

    /**
     * The images above the water level, in id order; the highest id is the run's level.
     */
    public List<MediaFeatureItem> getToProcessItems(boolean isCharging, int limit) {
        List<MediaFeatureItem> items = queryMediaItemWithLimit("serverType = 1 AND _id > ?", limit, 0,
                String.valueOf(mLevelAtomic.get()));
        for (MediaFeatureItem item : items) {
            mLevel = Math.max(mLevel, (int) item.getId());
        }
        return items;
    }

    /**
     * Analyses a batch; true when the batch succeeded. No image feature algorithm is in this
     * build, so this class processes nothing.
     */
    public boolean processItems(JSONObject data, List<MediaFeatureItem> items, boolean isInit,
            boolean triggerByUser) {
        DefaultLogger.w(TAG, "no image feature algorithm, %d items left", items.size());
        return false;
    }

    /**
     * Stores the water level; this class keeps it in memory only.
     */
    public void setProcessedImageWaterLevel() {
        mLevelAtomic.set(Math.max(mLevelAtomic.get(), mLevel));
    }

    public void initPowerState(Context context) {
    }

    public void handleTaskProgress(boolean isSuccess, boolean isLackStorage) {
    }

    public void handleAlgoStartStat() {
    }

    public void handleAlgoFinishStat(long duration, int processCount) {
    }

    public void handleAlgoInterruptStat(long duration, int processCount) {
    }

    /**
     * Logs how a run of a task type ended.
     */
    public void statisticTriggerEvent(int type, String status, int count, long duration) {
        DefaultLogger.d(TAG, "task %d %s: %d items in %d ms", type, status, count, duration);
    }
}
