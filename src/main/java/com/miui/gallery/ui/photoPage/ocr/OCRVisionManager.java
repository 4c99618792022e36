/*
 * Wraps a VisionManager service connection behind a lazily created shared instance and runs OCR on
 * an image file, turning the service's OCRRes result into the OCRData result type. doOCRDetect
 * opens the file read-only, connects on demand, calls OCRDetect, then copies the result through
 * convertToOCRResult; each failure path returns null. The connection callbacks keep a static flag
 * current, while doOCRDetect checks the manager's own isConnected instead.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.IoUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.vision.VisionManager;
import com.xiaomi.aicr.vision.ocr.OCRRes;
import com.xiaomi.ocr.sdk_ocr.OCRData;

import java.io.File;

public class OCRVisionManager {
    public VisionManager mVisionManager;
    /**
     * Callbacks only flip mIsConnected and log; the error code passed on connect is not examined.
     */
    public AiServiceConnection mAiServiceConnection = new AiServiceConnection() {
        @Override
        public void onServiceConnected(int errCode) {
            DefaultLogger.i("OCRVisionManager", "onServiceConnected");
            mIsConnected = true;
        }

        @Override
        public void onServiceDisconnected() {
            DefaultLogger.i("OCRVisionManager", "onServiceDisconnected");
            mIsConnected = false;
        }
    };

    /**
     * Static, so it is shared by every instance and written from the connection callbacks.
     */
    public static boolean mIsConnected = false;
    public static OCRVisionManager mOcrVisionManager;

    /**
     * Synchronized so concurrent first calls create a single instance; the constructor is public,
     * so further instances can still be made directly.
     */
    public static synchronized OCRVisionManager getInstance() {
        if (mOcrVisionManager == null) {
            mOcrVisionManager = new OCRVisionManager();
        }
        return mOcrVisionManager;
    }

    /**
     * Builds the VisionManager with the gallery's Android context and this instance's callbacks.
     */
    public OCRVisionManager() {
        mVisionManager = new VisionManager(GalleryApp.sGetAndroidContext(), mAiServiceConnection);
    }

    /**
     * doOCRDetect connects again on its next call whenever isConnected reports false.
     */
    public void release() {
        if (mVisionManager != null) {
            mVisionManager.releaseConnect();
        }
    }

    /**
     * Returns null for an empty path, a missing file, no connection within the wait, a null
     * service result or any exception.
     */
    public OCRData.OCRResult doOCRDetect(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                DefaultLogger.w("OCRVisionManager", "doOCRDetect file not exist");
                return null;
            }

            // The descriptor, not the path, is handed to the service; once opened, the finally
            // block releases it on every return.
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            if (parcelFileDescriptor == null) {
                DefaultLogger.w("OCRVisionManager", "doOCRDetect parcelFileDescriptor is null");
                return null;
            }
            // Connects only when needed and gives up when waitForConnection(1000) reports failure,
            // so a slow service makes this call return null rather than wait longer.
            if (!mVisionManager.isConnected()) {
                mVisionManager.connectCoreService();
                if (!mVisionManager.waitForConnection(1000)) {
                    DefaultLogger.e("OCRVisionManager", "doOCRDetect mVisionManager is not connected");
                    return null;
                }
            }
            final OCRRes.OCRResult ocrResult = mVisionManager.OCRDetect(parcelFileDescriptor);
             if (ocrResult == null) {
                 return null;
             }
            return convertToOCRResult(ocrResult);
        } catch(Exception e) {
            // Exceptions are logged as warnings and fall through to the null return.
            DefaultLogger.w("OCRVisionManager", "doOCRDetect exception:" + e.getMessage());
        } finally {
            if (parcelFileDescriptor != null) {
                IoUtils.releaseParcelFileDescriptor(parcelFileDescriptor);
            }
        }
        return null;
    }

    /**
     * Copies paragraphs, their lines and characters, plus entities, into new OCRData objects; dst*
     * names hold the OCRRes input and src* the new output. A null array or location stays null,
     * and box and poly are assigned directly rather than rebuilt.
     */
    public final OCRData.OCRResult convertToOCRResult(OCRRes.OCRResult data) {
        if (data == null) {
            return null;
        }
        OCRData.OCRResult src = new OCRData.OCRResult();
        src.total_text = data.total_text;
        DefaultLogger.i("OCRVisionManager", "VisionManager convertToOCRResult total_text:" + data.total_text);
        if (data.paragraphs != null) {
            // Output arrays take the input's lengths, so index i in the output always matches
            // index i in the input.
            src.paragraphs = new OCRData.OCRParagraph[data.paragraphs.length];
            for (int i = 0; i < data.paragraphs.length; i++) {
                OCRRes.OCRParagraph dstParagraph = data.paragraphs[i];
                OCRData.OCRParagraph srcParagraph = new OCRData.OCRParagraph();
                srcParagraph.paragraph_text = dstParagraph.paragraph_text;
                if (dstParagraph.lines != null) {
                    srcParagraph.lines = new OCRData.OCRLine[dstParagraph.lines.length];
                    for (int j = 0; j < dstParagraph.lines.length; j++) {
                        OCRData.OCRLine srcLine = new OCRData.OCRLine();
                        OCRRes.OCRLine dstLine = dstParagraph.lines[j];
                        srcLine.line_id = dstLine.line_id;
                        srcLine.line_text = dstLine.line_text;
                        srcLine.line_confidence = dstLine.line_confidence;
                        if (dstLine.location != null) {
                            srcLine.location = new OCRData.Location();
                            srcLine.location.box = dstLine.location.box;
                            srcLine.location.poly = dstLine.location.poly;
                        }
                        if (dstLine.Character != null) {
                            srcLine.Character = new OCRData.OCRChar[dstLine.Character.length];
                            for (int k = 0; k < dstLine.Character.length; k++) {
                                OCRRes.OCRChar dstOCRChar = dstLine.Character[k];
                                OCRData.OCRChar srcOCRChar = new OCRData.OCRChar();
                                srcOCRChar.char_text = dstOCRChar.char_text;
                                srcOCRChar.char_confidence = dstOCRChar.char_confidence;
                                if (dstOCRChar.location != null) {
                                    srcOCRChar.location = new OCRData.Location();
                                    srcOCRChar.location.box = dstOCRChar.location.box;
                                    srcOCRChar.location.poly = dstOCRChar.location.poly;
                                }
                                srcLine.Character[k] = srcOCRChar;
                            }
                        }
                        srcParagraph.lines[j] = srcLine;
                    }
                }
                src.paragraphs[i] = srcParagraph;
            }
        }

        // Entities keep their line_id and start/end indexes unchanged, so they still point at the
        // same lines and positions as in the input.
        if (data.entities != null) {
            src.entities = new OCRData.OCREntity[data.entities.length];
            for (int i = 0; i < data.entities.length; i++) {
                OCRRes.OCREntity dstOCREntity = data.entities[i];
                OCRData.OCREntity srcOCREntity = new OCRData.OCREntity();
                srcOCREntity.entity_text = dstOCREntity.entity_text;
                srcOCREntity.entity_type = dstOCREntity.entity_type;
                srcOCREntity.end_index = dstOCREntity.end_index;
                srcOCREntity.line_id = dstOCREntity.line_id;
                srcOCREntity.start_index = dstOCREntity.start_index;
                if (dstOCREntity.location != null) {
                    srcOCREntity.location = new OCRData.Location();
                    srcOCREntity.location.box = dstOCREntity.location.box;
                    srcOCREntity.location.poly = dstOCREntity.location.poly;
                }
                src.entities[i] = srcOCREntity;
            }
        }
        return src;
    }
}
