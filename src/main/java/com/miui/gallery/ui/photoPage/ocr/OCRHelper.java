/*
 * Base for OCR requests, holding the item, a bitmap, the listener and the request start time. The
 * Builder picks the on-device OCRLocalRequestHelper or the OCRRequestHelper from
 * isSupportLocalOCR, then fills those fields through the setters. Subclasses run the work in
 * startRequest after calling super, which records mStartTime so results can carry it. The static
 * checks decide whether OCR is offered at all.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.net.hardwareauth.DeviceCredentialManager;
import com.miui.gallery.request.OCRRequestHelper;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.LazyValue;
import com.miui.os.Rom;

public abstract class OCRHelper {
    /**
     * onInit gives -1 on international or non-MIUI ROMs and on devices without cloud credential
     * support, and 2 otherwise. isSupportOCR treats any value other than -1 as online OCR being
     * available.
     */
    public static final LazyValue<Context, Integer> SUPPORT_ONLINE_OCR = new LazyValue<Context, Integer>() {
        @Override
        public Integer onInit(Context context) {
            int i;
            if (Rom.IS_INTERNATIONAL || !Rom.IS_MIUI) {
                i = -1;
            } else {
                i = -1;
                if (DeviceCredentialManager.getSupportCloudCredential(context)) {
                    i = 2;
                }
            }
            return Integer.valueOf(i);
        }
    };
    public BaseDataItem mBaseDataItem;
    public Bitmap mBitmap;
    public OCRRequestListener mListener;
    public long mStartTime;

    public static class Builder {
        public OCRHelper mOCRHelper;

        /**
         * Must be called before any setter or build, because they all dereference mOCRHelper and
         * it starts as null.
         */
        public Builder newInstance() {
            this.mOCRHelper = OCRHelper.isSupportLocalOCR() ? new OCRLocalRequestHelper() : new OCRRequestHelper();
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.mOCRHelper.setBitmap(bitmap);
            return this;
        }

        public Builder setListener(OCRRequestListener oCRRequestListener) {
            this.mOCRHelper.setListener(oCRRequestListener);
            return this;
        }

        public Builder setBaseDataItem(BaseDataItem baseDataItem) {
            this.mOCRHelper.setBaseDataItem(baseDataItem);
            return this;
        }

        public OCRHelper build() {
            return this.mOCRHelper;
        }
    }

    public void setBaseDataItem(BaseDataItem baseDataItem) {
        this.mBaseDataItem = baseDataItem;
    }

    /**
     * Local OCR needs the device feature and must not be on a flip tiny screen. On such a screen
     * the Builder falls back to OCRRequestHelper.
     */
    public static boolean isSupportLocalOCR() {
        return DeviceFeature.isSupportLocalOCR() && !BaseBuildUtil.isFlipTinyScreen();
    }

    /**
     * This check skips the flip-screen condition. A device with the local feature reports OCR as
     * supported even on a tiny screen, where the online helper is the one built.
     */
    public static boolean isSupportOCR() {
        if (DeviceFeature.isSupportLocalOCR() || SUPPORT_ONLINE_OCR.get(GalleryApp.sGetAndroidContext()).intValue() != -1) {
            return true;
        }
        return false;
    }

    public void startRequest() {
        // Uses elapsedRealtime, which is not affected by wall-clock changes. The local helper
        // copies this value into successful results through setStartTime.
        this.mStartTime = SystemClock.elapsedRealtime();
    }

    public abstract void cancelRequest();

    public abstract void release();

    /**
     * A null bitmap stays null. A non-null one is stored as the result of Bitmap.createBitmap
     * rather than as the caller's reference.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(bitmap);
        }
        this.mBitmap = bitmap;
    }

    public void setListener(OCRRequestListener oCRRequestListener) {
        this.mListener = oCRRequestListener;
    }
}
