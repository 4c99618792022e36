/*
 * Runs on-device text recognition over existing gallery images as a background task that can
 * resume, and stores each result in the OcrResult table. process checks the battery state, then
 * processInternal pages through the cloud media table in ascending _id order above a stored
 * waterline, reads each image through getFileInputStream and doOcr, and saves the outcome with
 * addOcrResult. The waterline lives both in mLevel, which queryMediaItem advances for each page,
 * and in a preference written every 50 items and at the end. A second pass then retries stored
 * rows whose error code is 2 or 6 and updates them by sha1. The engine is created in the
 * constructor and released at the end of processInternal.
 */
package com.miui.gallery.assistant.process;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.assistant.manager.AlgoProgressManager;
import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.pendingtask.PendingTaskManager;
import com.miui.gallery.pendingtask.base.PendingTask;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.core.source.lucene.LuceneManager;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.ui.photoPage.ocr.LocalOCRResultData;
import com.miui.gallery.ui.photoPage.ocr.OCRHelper;
import com.miui.gallery.ui.photoPage.ocr.OcrResult;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.ocr.sdk_ocr.OCRData;
import com.xiaomi.ocr.sdk_ocr.OCRDecoder;
import com.xiaomi.ocr.sdk_ocr.OCREngine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Pending task whose payload is a JSONObject kept as UTF-8 bytes; process never reads the
 * payload's content.
 */
public class ExistOCRLocalPendingTask extends PendingTask<JSONObject> {
    /**
     * Column order is relied on by index: the cursor readers in queryMediaItem and
     * queryMediaItemBySha1 read localFile at 0, thumbnailFile at 1, sha1 at 2 and _id at 3, so
     * reordering this array breaks both.
     */
    public static final String[] FIND_PROJECTION = new String[]{"localFile", "thumbnailFile", "sha1", "_id"};

    /**
     * Keeps only image mime types, rows whose localGroupId is not -1000, rows outside any album
     * whose attributes have bit 16 or bit 2048 set, and rows matching the thumbnail path clause
     * from AlgoProgressManager; queryMediaItem puts the _id waterline condition in front of it.
     */
    public static final String ALL_NEED_OCR_SELECTION = "localGroupId != -1000 "
            + " AND mimeType LIKE 'image%' "
            + " AND localGroupId NOT IN "
            + "( SELECT _id FROM album"
            + " WHERE attributes & 16 = 16"
            + " OR attributes & 2048 = 2048 )"
            + " AND " + AlgoProgressManager.IMAGE_LOCAL_THUMBANIL_PATH_NOT_NULL;

    /**
     * Stays null when local OCR is unsupported; processInternal then ends at once with error code
     * 4 and reports an unsuccessful finish.
     */
    public OCREngine mEngine;

    /**
     * True when the stored waterline is above zero at the start of a run; it is only passed on to
     * the start and end statistics.
     */
    public boolean mHasProcessedSuccess = false;
    /**
     * Set from outside through setAnalyseStatus and forwarded unchanged to every progress and
     * statistics call.
     */
    public int mAnalyseStatus = 0;

    /**
     * Highest cloud _id already read; queryMediaItem uses it in its selection and then sets it to
     * the largest _id of the page it fetched.
     */
    public AtomicInteger mLevel;

    /**
     * Raw row count of the last queryMediaItem cursor, taken before rows without a path and
     * already finished items are removed; it is reset to zero before each query, so it stays zero
     * when nothing matched.
     */
    private int mLastQueryRowCount;

    /**
     * Reads the stored waterline and, only when local OCR is supported, gets the engine and
     * initializes it with the app cache directory; processInternal reads the waterline again
     * anyway.
     */
    public ExistOCRLocalPendingTask(int id) {
        super(id);
        mLevel = new AtomicInteger(GalleryPreferences.OCRPref.getOCRMediaIdWaterLevel());
        if (OCRHelper.isSupportLocalOCR()) {
            mEngine = OCREngine.getInstance();
            mEngine.init(GalleryApp.sGetAndroidContext().getCacheDir().getPath(), null);
        }
    }

    @Override
    public final JSONObject parseData(byte[] bytes) throws Exception {
        // A missing payload yields an empty object instead of failing; otherwise the bytes are
        // parsed as UTF-8 JSON and malformed text throws.
        if (bytes == null) {
            return new JSONObject();
        }
        return new JSONObject(new String(bytes, "utf-8"));
    }

    @Override
    public final byte[] wrapData(JSONObject jsonObject) throws Exception {
        // Inverse of parseData; a null object is stored as null bytes.
        return jsonObject == null ? null : jsonObject.toString().getBytes("utf-8");
    }

    @Override
    public int getNetworkType() {
        return 0;
    }

    @Override
    public boolean requireCharging() {
        return true;
    }

    @Override
    public boolean requireDeviceIdle() {
        return true;
    }

    /**
     * Returns false on both the abort path and after a full run. On a weak battery without a
     * charger it posts a pending task of type 12 named by this class's simple name and returns
     * before any media is read.
     */
    @Override
    public boolean process(JSONObject jsonObject) throws Exception {
        // 电量不够也不允许分析
        initPowerState(GalleryApp.sGetAndroidContext());
        // initPowerState has just refreshed the power flag from the current battery broadcast,
        // while the plugged flag is read as previously stored.
        if (!GalleryPreferences.Sync.getPowerCanSync() && !GalleryPreferences.Sync.getIsPlugged()) {
            DefaultLogger.e("Algo_ExistOCRLocalPendingTask", "The power is weak and not charging,abort processing!");
            PendingTaskManager.getInstance().postTask(12, null, ExistOCRLocalPendingTask.class.getSimpleName());
            return false;
        }

        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "Start process exist images process");
        DefaultLogger.debugPrintStackMsg("Algo_ExistOCRLocalPendingTask");
        // The batch size also serves as leftCount here, so processInternal makes a single pass of
        // up to 2000 rows.
        processInternal(getDefaultImageCountEachTime());
        return false;
    }

    /**
     * leftCount sets the number of passes as leftCount / 2000, at least one, each asking for
     * min(2000, leftCount) rows. Example: 5000 gives 2 passes of 2000 rows; 500 gives 0, raised to
     * 1 pass of 500 rows.
     */
    public void processInternal(int leftCount) {
        long costTimeForReporting = System.currentTimeMillis();
        int calculateSize = 0;
        boolean hadStat = false;
        // Only the engine-null path reads this initial value; each processed item replaces it with
        // the result from doOcr.
        LocalOCRResultData resultData = new LocalOCRResultData();
        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "AlgoTest Start process ocr exist images processInternal");
        if (mEngine == null) {
            resultData.setErrorCode(4);
            DefaultLogger.w("Algo_ExistOCRLocalPendingTask", "engine is null, return.");
            release();
            handleTaskProgress(true, false);
            return;
        }
        DefaultLogger.i("Algo_ExistOCRLocalPendingTask", "OCR engine version = " + mEngine.version());
        if (isCancelled()) {
            doWithJobCancel();
            handleTaskProgress(true, false);
            return;
        }

        // Reloads the waterline so the run starts from the persisted progress rather than from the
        // value the constructor read earlier.
        mLevel = new AtomicInteger(GalleryPreferences.OCRPref.getOCRMediaIdWaterLevel());
        mHasProcessedSuccess = mLevel.get() > 0;

        try {
            int countPerTime = getDefaultImageCountEachTime();
            int loopCount = leftCount / countPerTime;
            loopCount = loopCount <= 0 ? 1 : loopCount;
            int updateCountPerBatch = 0;
            int maxProcessedMediaId = 0;
            for (int i = 0; i < loopCount; i++) {
                final int count = Math.min(countPerTime, leftCount);
                // The query has already moved mLevel past this whole page, so the next pass
                // continues after it even when all its rows were filtered out.
                List<CloudItem> needProcessItems = queryMediaItem(count, mLevel);
                AlgoProgressManager.w("Algo_ExistOCRLocalPendingTask", "ocr needProcessItems.size:" + (needProcessItems == null ? 0 : needProcessItems.size()));
                if (!BaseMiscUtil.isValid(needProcessItems)) {
                    DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "Have no unProcessed images");
                    break;
                }
                if (isCancelled()) {
                    DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "job canceled");
                    break;
                }
                if (needProcessItems != null && needProcessItems.size() > 0) {
                    for (CloudItem cloudItem : needProcessItems) {
                        // The start statistic fires once, on the first item met after one has been
                        // processed: item 1 sees calculateSize 0, item 2 sees 1 and fires it. A
                        // run that handles one item therefore reports neither start nor end
                        // statistics, since the finally block needs hadStat.
                        if (!hadStat && calculateSize > 0) {
                            hadStat = true;
                            handleAlgoStartStat();
                        }
                        if (isCancelled()) {
                            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "job canceled");
                            break;
                        }
                        // The id is taken before the path check, so a skipped item still moves the
                        // waterline forward.
                        maxProcessedMediaId = Math.max(maxProcessedMediaId, cloudItem.getId());
                        if (cloudItem.mPath == null) {
                            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "doOcr path is null");
                            continue;
                        }
                        resultData = doOcr(cloudItem.mPath, new LocalOCRResultData());
                        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "resultData is [%s]", resultData.getTotalText());
                        // The stored row holds sha1, recognized text, language "CN", the error
                        // code set by doOcr and the path; addOcrResult replaces a conflicting row.
                        OcrResult ocrResult = new OcrResult(cloudItem.mSha1InCloud, resultData.getTotalText(), 0, "CN", resultData.getErrorCode(), cloudItem.mPath);
                        addOcrResult(ocrResult);
                        calculateSize++;

                        // Persist progress every 50 processed items
                        updateCountPerBatch++;
                        // With the counter at 50 the index call receives 1050. Saving the
                        // waterline here keeps the persisted value fewer than 50 processed items
                        // behind the real progress.
                        if (updateCountPerBatch >= 50) {
                            LuceneManager.Companion.getINSTANCE().indexMediaBySync(updateCountPerBatch + 1000);
                            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "updateCountPerBatch setOCRMediaIdWaterLevel:" + maxProcessedMediaId);
                            GalleryPreferences.OCRPref.setOCRMediaIdWaterLevel(maxProcessedMediaId);
                            updateCountPerBatch = 0;
                            handleTaskProgress(false, false);
                        }
                    }

                    // A batch shorter than a full countPerTime is taken as the end of the media to
                    // scan. The size is the row count queryMediaItem read, before already finished
                    // items are dropped.
                    if (mLastQueryRowCount < countPerTime) {
                        DefaultLogger.w("Algo_ExistOCRLocalPendingTask", "mark ocr task finished");
                        GalleryPreferences.OCRPref.setOcrTaskFinished();
                    }
                }
            }
            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "processInternal maxProcessedMediaId:" + maxProcessedMediaId);
            // Written only when at least one item reached the loop; zero leaves the stored value
            // as it was.
            if (maxProcessedMediaId > 0) {
                DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "processInternal setOCRMediaIdWaterLevel:" + maxProcessedMediaId);
                GalleryPreferences.OCRPref.setOCRMediaIdWaterLevel(maxProcessedMediaId);
            }
            // Retry pass over rows stored with error code 2 or 6; it runs after the first loop
            // however that loop ended, and stops only through its own cancel check.
            List<OcrResult> ocrResults = getExistItem();
            if (ocrResults != null && ocrResults.size() > 0) {
                DefaultLogger.fd("Algo_ExistOCRLocalPendingTask", "do update OcrResult");
                Iterator<OcrResult> iterator = ocrResults.iterator();
                while (iterator.hasNext()) {
                    OcrResult result = iterator.next();
                    if (isCancelled()) {
                        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "job canceled");
                        break;
                    }
                    ContentValues values = new ContentValues();
                    // Rows stored without a path get one from the cloud table by sha1, and that
                    // path is written back with the new result. If the lookup finds nothing, doOcr
                    // receives null, gets no stream and stores error code 2 again.
                    if (result.getPath() == null || result.getPath().isEmpty()) {
                        String path = queryMediaItemBySha1(result.getSha1());
                        result.setPath(path);
                        values.put("path", result.getPath());
                    }
                    resultData = doOcr(result.getPath(), new LocalOCRResultData());
                    OcrResult ocrResult = new OcrResult(result.getSha1(), resultData.getTotalText(), 0, "CN", resultData.getErrorCode(), result.getPath());
                    String where = "sha1 = ?";
                    values.put("ocr_result", ocrResult.getOcrResult());
                    values.put("error_code", ocrResult.getErrorCode());
                    // The update matches on sha1, so every stored row sharing that sha1 receives
                    // the new text and code.
                    GalleryEntityManager.getInstance().update(OcrResult.class, values, where, new String[]{String.valueOf(result.getSha1())});
                }
            }

            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "Local OCR Result done!");
        } catch (Exception e) {
            // Exceptions are only logged; the finally block still releases the engine and reports
            // the end of the run.
            DefaultLogger.i("Algo_ExistOCRLocalPendingTask", "processInternal exception " + e.getMessage());
        } finally {
            release();
            if (hadStat && calculateSize > 0) {
                if (isCancelled()) {
                    handleAlgoInterruptStat(System.currentTimeMillis() - costTimeForReporting, calculateSize);
                } else {
                    handleAlgoFinishStat(System.currentTimeMillis() - costTimeForReporting, calculateSize);
                }
            }

            // Success is reported whenever the run was not cancelled, including after a caught
            // exception.
            handleTaskProgress(true, !isCancelled());
            AlgoProgressManager.w("Algo_ExistOCRLocalPendingTask", "AlgoTest Finish process ocr exist images processInternal calculateSize:" + calculateSize + ", costTime:" + (System.currentTimeMillis() - costTimeForReporting));
        }
    }

    public final InputStream getFileInputStream(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        FileOperation fileOp = null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(Uri.parse(uri).getScheme())) {
                DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "getFileInputStream content uri = %s", uri);
                return GalleryApp.sGetAndroidContext().getContentResolver().openInputStream(Uri.parse(uri));
            } else {
                fileOp = FileOperation.begin("Algo_ExistOCRLocalPendingTask", "localOCR");
                DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "getFileInputStream uri = " + uri);
                CheckAction action = fileOp.checkAction(uri);
                if (action.run() && action.getDocumentFile().isFile()) {
                    return action.getInputStream();
                }
                DefaultLogger.e("Algo_ExistOCRLocalPendingTask", "getFileInputStream error, file invalid");
                return null;
            }
        } catch (Exception e) {
            DefaultLogger.e("Algo_ExistOCRLocalPendingTask", "getFileInputStream uri = %s throw Exception: %s", uri, e.toString());
        } finally {
            // Runs on every path, including right after a stream from the check has been returned.
            if (fileOp != null) {
                fileOp.close();
            }
        }
        return null;
    }

    private void release() {
        // Does nothing when no engine was created; called at the end of a run and on cancel.
        if (mEngine != null) {
            mEngine.release();
        }
    }

    public void setAnalyseStatus(int analyseStatus) {
        mAnalyseStatus = analyseStatus;
    }

    /**
     * isFinish false marks the intermediate update sent every 50 items; true marks the end of a
     * run, with isSuccess only meaningful then.
     */
    private void handleTaskProgress(boolean isFinish, boolean isSuccess) {
        AlgoProgressManager.handleAIAnalyseUpdateState(AlgoProgressManager.ALGO_TYPE.OCR, mAnalyseStatus, isFinish, isSuccess);
    }

    private void handleAlgoStartStat() {
        AlgoProgressManager.statAlgoStart(AlgoProgressManager.ALGO_TYPE.OCR, mHasProcessedSuccess, mAnalyseStatus);
    }

    private void handleAlgoFinishStat(long costTime, int processCount) {
        AlgoProgressManager.statAlgoEnd(
                AlgoProgressManager.ALGO_TYPE.OCR,
                "finish",
                "finish",
                costTime, processCount, mHasProcessedSuccess, mAnalyseStatus);
    }

    private void handleAlgoInterruptStat(long costTime, int processCount) {
        AlgoProgressManager.statAlgoEnd(
                AlgoProgressManager.ALGO_TYPE.OCR,
                "interrupt",
                getCancelReason(),
                costTime, processCount, mHasProcessedSuccess, mAnalyseStatus);
    }

    /**
     * Synchronized so two callers on this task never overlap their transactions; a null result is
     * ignored. CONFLICT_REPLACE makes a conflicting existing row be replaced instead of failing
     * the insert. commit is reached only when the insert does not throw, while end always runs.
     */
    public synchronized void addOcrResult(OcrResult ocrResult) {
        if (ocrResult == null) {
            return;
        }

        EntityTransaction transaction = GalleryEntityManager.getInstance().getTransaction();
        transaction.begin();
        try {
            boolean result = GalleryEntityManager.getInstance().insertWithOnConflict(ocrResult, SQLiteDatabase.CONFLICT_REPLACE);
            if (result) {
                DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "path [%s] ocrResult insert success!", ocrResult.getPath());
            }
            transaction.commit();
        } finally {
            transaction.end();
        }
    }

    private List<OcrResult> getExistItem() {
        EntityManager entityManager = GalleryEntityManager.getInstance();
        // Builds "error_code = '2' OR error_code = '6'", comparing the codes as quoted literals.
        String where = String.format("error_code = '%s' OR error_code = '%s'", 2, 6);
        String[] projection = {"_id", "error_code", "path", "flag", "sha1"};
        List<OcrResult> list = entityManager.query(OcrResult.class, projection, where, null, null, null, null, null);
        if (BaseMiscUtil.isValid(list)) {
            // Reports how many rows were found through TrackController; an empty query returns
            // null instead of an empty list.
            Map<String, Object> params = new HashMap<>();
            params.put("tip", "403.32.0.1.28896");
            params.put("count", list.size());
            TrackController.trackStats(params);
            return list;
        }
        return null;
    }

    /**
     * Returns the first stored result with exactly this path, or null for an empty path or no
     * match.
     */
    public final OcrResult getItemByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            EntityManager entityManager = GalleryEntityManager.getInstance();
            List<OcrResult> list = entityManager.query(OcrResult.class, "path = ?", new String[]{path}, null, null);
            if (BaseMiscUtil.isValid(list)) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Example: level 100 and countEachTime 2000 give "_id > 100 AND …" ordered by _id ascending
     * with LIMIT 2000; if ids 101 to 2100 come back, level becomes 2100. Rows whose localFile and
     * thumbnailFile are both null are dropped but still counted in mLastQueryRowCount and in
     * maxId.
     */
    public List<CloudItem> queryMediaItem(int countEachTime, AtomicInteger level) {
        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "Water Level is [%s]", level);
        String filterSelection = "_id > " + level + " AND " + ALL_NEED_OCR_SELECTION;
        mLastQueryRowCount = 0;
        List<CloudItem> itemLists = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                FIND_PROJECTION,
                filterSelection,
                null, "_id ASC LIMIT " + countEachTime, cursor -> {
                    if (cursor != null && cursor.getCount() > 0) {
                        List<CloudItem> items = new ArrayList<>(cursor.getCount());
                        mLastQueryRowCount = cursor.getCount();
                        int maxId = 0;
                        while (cursor.moveToNext()) {
                            maxId = Math.max(maxId, cursor.getInt(3));
                            if (cursor.getString(0) != null) {// localFile
                                CloudItem item = new CloudItem(cursor.getString(2), cursor.getString(0), cursor.getInt(3));
                                items.add(item);
                            } else if (cursor.getString(1) != null) {// thumbnailFile
                                CloudItem item = new CloudItem(cursor.getString(2), cursor.getString(1), cursor.getInt(3));
                                items.add(item);
                            }
                        }
                        // Set even when every row lacked a path, so such pages are never read
                        // again; an empty cursor leaves level unchanged and returns null.
                        level.set(maxId);
                        return items;
                    }
                    return null;
                });

        // Keeps items that have no stored result or whose stored code is not -1 or 5, up to
        // countEachTime; a cancel returns only what was gathered so far.
        List<CloudItem> needAnalyzedItems = new ArrayList<>(countEachTime);
        if (itemLists != null && itemLists.size() > 0) {
            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "itemLists size is [%s] ", itemLists.size());

            for (CloudItem cloudItem : itemLists) {
                // One database lookup per item, matched on the exact path.
                OcrResult result = getItemByPath(cloudItem.mPath);
                if (result != null) {
                    int errorCode = result.getErrorCode();
                    // Skip items already recognized or known to contain no text
                    if (errorCode == -1 || errorCode == 5) {
                        continue;
                    }
                }

                if (isCancelled()) {
                    DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "job cancelled");
                    break;
                }

                needAnalyzedItems.add(cloudItem);
                if (needAnalyzedItems.size() == countEachTime) {
                    break;
                }
            }
        }

        return needAnalyzedItems;
    }

    /**
     * Error codes it sets: 2 when no stream, a decode failure, a null bitmap or a zero-byte
     * bitmap; 5 when detection finds no text region or recognition returns empty text; 4 when
     * recognition throws; -1 on success. Only success replaces the passed object, with a new one
     * holding status 1, the result, text, bitmap size and start time. Once decoded, the bitmap is
     * recycled on every path.
     */
    public LocalOCRResultData doOcr(String imagePath, LocalOCRResultData resultData) {
        long costTimeForReporting = System.currentTimeMillis();
        InputStream inputStream = null;
        Bitmap inputBitmap;
        try {
            inputStream = getFileInputStream(imagePath);
            if (inputStream == null) {
                resultData.setErrorCode(2);
                DefaultLogger.w("Algo_ExistOCRLocalPendingTask", "getFileInputStream error, inputStream is null");
                return resultData;
            }

            // Catching Throwable also covers errors thrown while decoding, not only exceptions.
            inputBitmap = OCRDecoder.decode(inputStream);
        } catch (Throwable e) {
            DefaultLogger.w("Algo_ExistOCRLocalPendingTask", "getFileInputStream error = " + e.getMessage());
            resultData.setErrorCode(2);
            inputBitmap = null;
        } finally {
            BaseMiscUtil.closeSilently(inputStream);
        }

        if (inputBitmap != null) {
            DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "local ocr decode bitmap costTime = " + (System.currentTimeMillis() - costTimeForReporting));
            if (inputBitmap.getByteCount() > 0) {
                // Detection runs first, and recognition is given only the regions it returns.
                OCRData.Location[] locations = mEngine.doOCRDetect(inputBitmap);
                if (locations == null || locations.length == 0) {
                    DefaultLogger.e("Algo_ExistOCRLocalPendingTask", "ocr no location.");
                    resultData.setErrorCode(5);
                    resultData.setTotalText(null);
                    inputBitmap.recycle();
                    return resultData;
                }
                try {
                    OCRData.OCRResult rec_result = mEngine.doOCRRecognize(inputBitmap, locations);
                    if (rec_result == null || rec_result.total_text.isEmpty()) {
                        resultData.setErrorCode(5);
                        // An empty recognition still keeps the raw result object next to code 5.
                        resultData.setResult(rec_result);
                    } else {
                        resultData = new LocalOCRResultData(1, rec_result, rec_result.total_text);
                        resultData.setOCRBitmapSize(inputBitmap.getWidth(), inputBitmap.getHeight());
                        resultData.setErrorCode(-1);
                        resultData.setStartTime(SystemClock.elapsedRealtime());
                    }
                    DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "finish ocr costTime = " + (System.currentTimeMillis() - costTimeForReporting));
                } catch (Exception e) {
                    DefaultLogger.i("Algo_ExistOCRLocalPendingTask", "orc error. e = " + e.getMessage());
                    resultData.setErrorCode(4);
                } finally {
                    inputBitmap.recycle();
                }
            } else {
                DefaultLogger.e("Algo_ExistOCRLocalPendingTask", "ocr abnormal size is 0");
                resultData.setErrorCode(2);
                inputBitmap.recycle();
            }
        } else {
            resultData.setErrorCode(2);
        }
        return resultData;
    }

    /**
     * Walks the rows matching this sha1 and returns the first non-null path, preferring localFile
     * over thumbnailFile within a row; null when no row has either.
     */
    public final String queryMediaItemBySha1(String sha1) {
        String path = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI,
                FIND_PROJECTION,
                "sha1 = ?",
                new String[]{sha1}, null, cursor -> {
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            if (cursor.getString(0) != null) {// localFile
                                return cursor.getString(0);
                            } else if (cursor.getString(1) != null) {// thumbnailFile
                                return cursor.getString(1);
                            }
                        }
                    }
                    return null;
                });
        return path;
    }

    public void initPowerState(Context context) {
        // A null receiver returns the current sticky battery broadcast without registering
        // anything; a null intent leaves the stored power flag unchanged.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            GalleryPreferences.Sync.setPowerCanSync(BatteryMonitor.isPowerCanSync(context, intent));
        }
    }

    /**
     * Only logs and releases the engine; the caller reports the progress.
     */
    public void doWithJobCancel() {
        DefaultLogger.d("Algo_ExistOCRLocalPendingTask", "job canceled, return");
        release();
    }

    private int getDefaultImageCountEachTime() {
        // Serves both as the page size and as the leftCount that process passes in.
        return 2000;
    }

    /**
     * One cloud row picked for recognition: its sha1, a path taken from localFile or else
     * thumbnailFile, and the _id used for the waterline.
     */
    public static class CloudItem {
        public final String mSha1InCloud;
        public final String mPath;
        public final int mId;

        public CloudItem(String sha1InCloud, String path, int id) {
            this.mSha1InCloud = sha1InCloud;
            this.mPath = path;
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
    }
}
