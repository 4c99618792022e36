/*
 * Pairs the OCR SDK's OCRResult with the base OCRResultData fields. hasResult needs both the base
 * data and a non-null mResult, and release clears mResult after the base release.
 */
package com.miui.gallery.ui.photoPage.ocr;

import com.xiaomi.ocr.sdk_ocr.OCRData;

public class LocalOCRResultData extends OCRResultData {
    public OCRData.OCRResult mResult;

    public LocalOCRResultData(int source, OCRData.OCRResult result, String totalText) {
        super(source, totalText);
        this.mResult = result;
    }

    public void setResult(OCRData.OCRResult result) {
        this.mResult = result;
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

    /**
     * The no-argument form is what OCRLocalRequestHelper uses for results that carry only an error
     * code.
     */
    public LocalOCRResultData() {
    }
}
