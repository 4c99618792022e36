package com.miui.gallery.request;

import com.miui.gallery.ui.photoPage.ocr.OCRHelper;
import com.miui.gallery.ui.photoPage.ocr.OCRRequestListener;
import com.miui.gallery.ui.photoPage.ocr.OCRResultData;

/**
 * The online OCR request: the photo's text recognised by the cloud service, for devices without the local
 * engine. The cloud OCR service is not in this build, so a request starts and ends at once with error code 4
 * (the recognizer failed), as OCRLocalRequestHelper reports an engine that can't run.
 */
public class OCRRequestHelper extends OCRHelper {

    @Override
    public void startRequest() {
        super.startRequest();
        OCRRequestListener listener = this.mListener;
        if (listener != null) {
            listener.onRequestStart();
            OCRResultData result = new OCRResultData();
            result.setErrorCode(4);
            result.setStartTime(this.mStartTime);
            listener.onRequestEnd(result);
        }
    }

    @Override
    public void cancelRequest() {
    }

    @Override
    public void release() {
        this.mListener = null;
    }
}
