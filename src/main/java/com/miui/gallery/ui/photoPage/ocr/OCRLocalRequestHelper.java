/*
 * Runs on-device OCR in an AsyncTask on the shared thread pool and reports to the listener through
 * onRequestStart and onRequestEnd. When AiCore supports the OCR algorithm, OCRVisionManager reads
 * the image by file path. Otherwise the bundled OCREngine decodes an input stream, detects text
 * locations and then recognizes text in them. Failures come back as LocalOCRResultData holding
 * only an error code. Engine-path results for cloud items are also written to the database through
 * GalleryEntityManager.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.ocr.sdk_ocr.OCRData;
import com.xiaomi.ocr.sdk_ocr.OCRDecoder;
import com.xiaomi.ocr.sdk_ocr.OCREngine;

import java.io.InputStream;

public class OCRLocalRequestHelper extends OCRHelper {
    /**
     * Set only on the OCREngine path inside doInBackground, so it stays null when the AiCore path
     * is taken.
     */
    public OCREngine mEngine;
    public OCRLocalAsyncTask mOCRLocalRequest;

    @Override
    public void startRequest() {
        super.startRequest();
        OCRLocalAsyncTask oCRLocalAsyncTask = new OCRLocalAsyncTask();
        this.mOCRLocalRequest = oCRLocalAsyncTask;
        oCRLocalAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void cancelRequest() {
        OCRLocalAsyncTask oCRLocalAsyncTask = this.mOCRLocalRequest;
        if (oCRLocalAsyncTask != null) {
            oCRLocalAsyncTask.cancel(true);
        }
        if (this.mListener != null) {
            LocalOCRResultData localOCRResultData = new LocalOCRResultData();
            localOCRResultData.setErrorCode(6);
            DefaultLogger.d("OCRLocalRequestHelper", "cancelRequest, onRequestEnd");
            this.mListener.onRequestEnd(localOCRResultData);
        }
    }

    @Override
    public void release() {
        this.mListener = null;
        this.mOCRLocalRequest = null;
    }

    public class OCRLocalAsyncTask extends AsyncTask<Void, Void, LocalOCRResultData> {

        @Override
        public void onPreExecute() {
            OCRRequestListener oCRRequestListener = OCRLocalRequestHelper.this.mListener;
            if (oCRRequestListener != null) {
                oCRRequestListener.onRequestStart();
            }
        }

        @Override
        public LocalOCRResultData doInBackground(Void... voidArr) {
            // The AiCore path returns straight away and never calls addOcrResult, so its results
            // are not written to the database.
            if (AiCoreSupportHelper.INSTANCE.isAiCoreSupportOCRAlgo()) {
                DefaultLogger.i("OCRLocalRequestHelper", "isAiCoreSupportOCRAlgo");
                return getOcrDataFromMIAI();
            }
            OCRLocalRequestHelper.this.mEngine = OCREngine.getInstance();
            // The engine is given the app cache directory path when it is set up.
            OCRLocalRequestHelper.this.mEngine.init(GalleryApp.sGetAndroidContext().getCacheDir().getPath(), null);
            LocalOCRResultData localOCRResultData = new LocalOCRResultData();
            if (OCRLocalRequestHelper.this.mEngine == null) {
                localOCRResultData.setErrorCode(4);
                DefaultLogger.d("OCRLocalRequestHelper", "engine is null, return.");
                release();
                return localOCRResultData;
            }
            DefaultLogger.i("OCRLocalRequestHelper", "OCR engine version = " + OCRLocalRequestHelper.this.mEngine.version());
            // Checked once, before the costly decode. A cancel after this point is caught only by
            // onPostExecute's isCancelled check.
            if (isCancelled()) {
                DefaultLogger.d("OCRLocalRequestHelper", "isCancelled");
                localOCRResultData.setErrorCode(6);
                release();
                return localOCRResultData;
            }
            Bitmap bitmap;
            InputStream inputStream = null;
            long currentTimeMillis = System.currentTimeMillis();
            try {
                // The finally block closes the stream on every exit, including the early return
                // when the stream is null and the catch for decode errors.
                inputStream = getFileInputStream();
                if (inputStream == null) {
                    localOCRResultData.setErrorCode(2);
                    DefaultLogger.w("OCRLocalRequestHelper", "getFileInputStream error, inputStream is null");
                    release();
                    return localOCRResultData;
                }
                bitmap = OCRDecoder.decode(inputStream);
            } catch (Throwable e) {
                DefaultLogger.w("OCRLocalRequestHelper", "getFileInputStream error = " + e.getMessage());
                localOCRResultData.setErrorCode(2);
                release();
                return localOCRResultData;
            } finally {
                BaseMiscUtil.closeSilently(inputStream);
            }
            if (bitmap == null) {
                localOCRResultData.setErrorCode(2);
                release();
                return localOCRResultData;
            }
            DefaultLogger.d("OCRLocalRequestHelper", "local ocr decode bitmap costTime = " + (System.currentTimeMillis() - currentTimeMillis));
            // A decoded bitmap with no pixel bytes is treated like a failed decode, code 2, before
            // the engine is run on it.
            if (bitmap.getByteCount() <= 0) {
                DefaultLogger.e("OCRLocalRequestHelper", "ocr abnormal size is 0");
                localOCRResultData.setErrorCode(2);
                release();
                return localOCRResultData;
            }
            // Detection runs before recognition. A null or empty location array skips the try
            // block and reaches the no-location branch with code 5.
            OCRData.Location[] doOCRDetect = OCRLocalRequestHelper.this.mEngine.doOCRDetect(bitmap);
            if (doOCRDetect != null) {
                if (doOCRDetect.length != 0) {
                    try {
                        OCRData.OCRResult doOCRRecognize = OCRLocalRequestHelper.this.mEngine.doOCRRecognize(bitmap, doOCRDetect);
                        // A null result or empty total_text gives code 5, but addOcrResult still
                        // runs, so the empty outcome is recorded for cloud items as well.
                        if (doOCRRecognize == null || doOCRRecognize.total_text.isEmpty()) {
                            localOCRResultData.setErrorCode(5);
                        } else {
                            // On success the error-only object is replaced by one with source 1,
                            // the recognized result and its text. The bitmap size is stored so OCR
                            // coordinates can be related to the decoded image.
                            localOCRResultData = new LocalOCRResultData(1, doOCRRecognize, doOCRRecognize.total_text);
                            localOCRResultData.setOCRBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                            localOCRResultData.setErrorCode(-1);
                            localOCRResultData.setStartTime(OCRLocalRequestHelper.this.mStartTime);
                        }
                        addOcrResult(localOCRResultData);
                        DefaultLogger.d("OCRLocalRequestHelper", "finish ocr costTime = " + (System.currentTimeMillis() - currentTimeMillis));
                    } catch (Exception e) {
                        DefaultLogger.i("OCRLocalRequestHelper", "orc error. e = " + e.getMessage());
                        // An engine exception gives code 4 and skips addOcrResult. The finally
                        // block below still recycles the bitmap and releases the engine before the
                        // return.
                        localOCRResultData.setErrorCode(4);
                        return localOCRResultData;
                    } finally {
                        // Recycling happens on every exit from this block, so neither
                        // localOCRResultData nor the listener may hold the decoded bitmap.
                        bitmap.recycle();
                        release();
                    }
                    return localOCRResultData;
                }
            }
            DefaultLogger.e("OCRLocalRequestHelper", "ocr no location.");
            localOCRResultData.setErrorCode(5);
            // Stores the code-5 result for cloud items so a failed detection is also recorded.
            addOcrResult(localOCRResultData);
            release();
            return localOCRResultData;
        }

        /**
         * Chooses the source path in the order original, thumbnail, micro. For example, an item
         * with no original but a thumbnail is read from the thumbnail. With no path at all it
         * returns code 2.
         */
        public final LocalOCRResultData getOcrDataFromMIAI() {
            LocalOCRResultData localOCRResultData = new LocalOCRResultData();
            String originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getOriginalPath();
            if (TextUtils.isEmpty(originalPath)) {
                originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getThumnailPath();
            }
            if (TextUtils.isEmpty(originalPath)) {
                originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getMicroPath();
            }
            if (TextUtils.isEmpty(originalPath)) {
                DefaultLogger.d("OCRLocalRequestHelper", "getOcrDataFromMIAI path is null, return.");
                localOCRResultData.setErrorCode(2);
                return localOCRResultData;
            } else if (isCancelled()) {
                DefaultLogger.d("OCRLocalRequestHelper", "getOcrDataFromMIAI isCancelled return");
                localOCRResultData.setErrorCode(6);
                return localOCRResultData;
            } else {
                OCRData.OCRResult doOCRDetect = OCRVisionManager.getInstance().doOCRDetect(originalPath);
                if (doOCRDetect == null || TextUtils.isEmpty(doOCRDetect.total_text)) {
                    DefaultLogger.d("OCRLocalRequestHelper", "getOcrDataFromMIAI ocrResult is null, return.");
                    localOCRResultData.setErrorCode(5);
                    return localOCRResultData;
                }
                localOCRResultData = new LocalOCRResultData(1, doOCRDetect, doOCRDetect.total_text);
                // Takes the size from the file's own header when it can be read. If bounds are
                // missing or not positive, it falls back to the item's stored width and height.
                int[] actualImageSize = getActualImageSize(originalPath);
                if (actualImageSize == null || actualImageSize[0] <= 0 || actualImageSize[1] <= 0) {
                    localOCRResultData.setOCRBitmapSize(OCRLocalRequestHelper.this.mBaseDataItem.getWidth(), OCRLocalRequestHelper.this.mBaseDataItem.getHeight());
                } else {
                    localOCRResultData.setOCRBitmapSize(actualImageSize[0], actualImageSize[1]);
                }
                localOCRResultData.setErrorCode(-1);
                localOCRResultData.setStartTime(OCRLocalRequestHelper.this.mStartTime);
                return localOCRResultData;
            }
        }

        public final int[] getActualImageSize(String path) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is decoded, so no pixel memory is allocated. A file that cannot
                // be read leaves outWidth or outHeight at or below 0, which gives null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    return null;
                }
                DefaultLogger.d("OCRLocalRequestHelper", "getActualImageSize path = " + path + ", width = " + options.outWidth + ", height = " + options.outHeight);
                return new int[]{options.outWidth, options.outHeight};
            } catch (Exception e) {
                DefaultLogger.w("OCRLocalRequestHelper", "getActualImageSize error: " + e.getMessage());
                return null;
            }
        }

        @Override
        public void onPostExecute(LocalOCRResultData localOCRResultData) {
            // Runs on the main thread. If the task was cancelled, the result is overwritten with
            // code 6 before the listener, if still set, receives it.
            if (isCancelled()) {
                localOCRResultData.setErrorCode(6);
                DefaultLogger.e("OCRLocalRequestHelper", "ocr string is null");
            }
            OCRRequestListener oCRRequestListener = OCRLocalRequestHelper.this.mListener;
            if (oCRRequestListener != null) {
                oCRRequestListener.onRequestEnd(localOCRResultData);
            }
        }

        /**
         * Returns the original path, or the thumbnail path when it is empty, or null without an
         * item. Unlike the read paths it has no micro-path fallback, so an item reachable only
         * through its micro path is not stored.
         */
        public final String getBetterPath() {
            BaseDataItem baseDataItem = OCRLocalRequestHelper.this.mBaseDataItem;
            if (baseDataItem == null) {
                return null;
            }
            String originalPath = baseDataItem.getOriginalPath();
            return TextUtils.isEmpty(originalPath) ? OCRLocalRequestHelper.this.mBaseDataItem.getThumnailPath() : originalPath;
        }

        public final void addOcrResult(LocalOCRResultData localOCRResultData) {
            if (localOCRResultData != null) {
                BaseDataItem baseDataItem = OCRLocalRequestHelper.this.mBaseDataItem;
                // Stores results only for CloudItem instances with a non-empty path. The row holds
                // the item's SHA-1, the recognized text, the error code and the path, and is
                // written with insertWithOnConflict.
                if (baseDataItem instanceof CloudItem) {
                    String betterPath = getBetterPath();
                    if (!TextUtils.isEmpty(betterPath)) {
                        GalleryEntityManager.getInstance().insertWithOnConflict(new OcrResult(((CloudItem) baseDataItem).getSha1(), localOCRResultData.getTotalText(), 0, "CN", localOCRResultData.getErrorCode(), betterPath), 5);
                    }
                }
            }
        }

        /**
         * Frees only the OCREngine. It is separate from the outer release, which clears the
         * listener and task. Every exit from the engine path calls it except the path-null and
         * exception returns inside the recognize block, which are covered by that block's finally.
         */
        public final void release() {
            if (OCRLocalRequestHelper.this.mEngine != null) {
                OCRLocalRequestHelper.this.mEngine.release();
            }
        }

        public final InputStream getFileInputStream() {
            String originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getOriginalPath();
            if (TextUtils.isEmpty(originalPath)) {
                originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getThumnailPath();
            }
            if (TextUtils.isEmpty(originalPath)) {
                originalPath = OCRLocalRequestHelper.this.mBaseDataItem.getMicroPath();
            }
            if (TextUtils.isEmpty(originalPath)) {
                return null;
            }
            FileOperation fileOperation = null;
            try {
                if ("content".equals(Uri.parse(originalPath).getScheme())) {
                    DefaultLogger.d("OCRLocalRequestHelper", "getFileInputStream content uri = %s", originalPath);
                    return GalleryApp.sGetAndroidContext().getContentResolver().openInputStream(Uri.parse(originalPath));
                }
                fileOperation = FileOperation.begin("OCRLocalRequestHelper", "localOCR");
                DefaultLogger.d("OCRLocalRequestHelper", "getFileInputStream uri = " + originalPath);
                CheckAction checkAction = fileOperation.checkAction(originalPath);
                if (!checkAction.run() || !checkAction.getDocumentFile().isFile()) {
                    DefaultLogger.e("OCRLocalRequestHelper", "getFileInputStream error, file invalid");
                    return null;
                }
                return checkAction.getInputStream();
            } catch (Exception e) {
                DefaultLogger.e("OCRLocalRequestHelper", "getFileInputStream uri = %s throw Exception: %s", originalPath, e.toString());
                return null;
            } finally {
                if (fileOperation != null) {
                    fileOperation.close();
                }
            }
        }
    }
}
