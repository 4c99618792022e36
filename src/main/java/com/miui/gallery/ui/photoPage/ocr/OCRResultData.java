/*
 * Holds the outcome of one OCR run: the recognized text, the size of the bitmap it ran on, a
 * source code, an error code and a start time. Text set through the two-argument constructor or
 * setTotalText recounts mWordCount, while release drops only the text.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.text.TextUtils;

import com.xiaomi.ocr.sdk_ocr.OCRData;

public class OCRResultData {
    public String mTotalText;
    public int mOCRBitmapWidth;
    public int mOCRBitmapHeight;
    public int mWordCount;
    public int mOCRResultSource;
    /**
     * Starts at 5, so a fresh instance reports failure through isResultOK until setErrorCode(-1)
     * is called.
     */
    public int mErrorCode = 5;
    public long mStartTime;

    public OCRResultData() {
    }

    public OCRResultData(int source, String totalText) {
        this.mOCRResultSource = source;
        this.mTotalText = totalText;
        // 记录文字数量
        setWordCount();
    }

    public String getTotalText() {
        return mTotalText;
    }

    public void setTotalText(String totalText) {
        mTotalText = totalText;
        // 记录文字数量
        setWordCount();
    }

    /**
     * Only the text is cleared; mWordCount and the bitmap size keep their last values.
     */
    public void release(){
        mTotalText = null;
    }

    public boolean isResultOK() {
        return mErrorCode == -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResult(){
        return mTotalText != null && !TextUtils.isEmpty(mTotalText);
    }

    public int getOCRBitmapWidth() {
        return this.mOCRBitmapWidth;
    }

    public int getOCRBitmapHeight() {
        return this.mOCRBitmapHeight;
    }

    public void setOCRBitmapSize(int width, int height) {
        mOCRBitmapWidth = width;
        mOCRBitmapHeight = height;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getWordCount() {
        return mWordCount;
    }

    public OCRData.OCRResult getResult() {
        return null;
    }

    @Override
    public String toString() {
        return "OCRResultData{" +
                "mOCRResultSource=" + mOCRResultSource +
                ", mLocations=" +
                ", hasResult='" + hasResult() + '\'' +
                '}';
    }

    /**
     * Counts UTF-16 chars, not words: "ab c" gives 4. Null or empty text leaves the previous count
     * untouched, so setTotalText("") after "abc" still reports 3.
     */
    public final void setWordCount() {
        if (!TextUtils.isEmpty(mTotalText)) {
            mWordCount = mTotalText.length();
        }
    }
}
