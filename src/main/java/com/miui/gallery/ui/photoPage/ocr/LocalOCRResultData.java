package com.miui.gallery.ui.photoPage.ocr;

import com.xiaomi.ocr.sdk_ocr.OCRData;

/**
 * OCR result from the on-device engine, keeping the raw engine result next to the text held by the
 * base class.
 */
public class LocalOCRResultData extends OCRResultData {
    public OCRData.OCRResult mResult;

    public LocalOCRResultData(int i, OCRData.OCRResult oCRResult, String str) {
        super(i, str);
        this.mResult = oCRResult;
    }

    public void setResult(OCRData.OCRResult oCRResult) {
        this.mResult = oCRResult;
    }

    @Override
    public OCRData.OCRResult getResult() {
        return this.mResult;
    }

    @Override
    public void release() {
        super.release();
        this.mResult = null;
    }

    @Override
    public boolean hasResult() {
        return super.hasResult() && this.mResult != null;
    }

    public LocalOCRResultData() {
    }
}
