/*
 * An OCR request reports its start, then its end with the result.
 */
package com.miui.gallery.ui.photoPage.ocr;

/**
 * 开始结束监听
 */
public interface OCRRequestListener {

    void onRequestStart();

    void onRequestEnd(OCRResultData result);
}
