package com.miui.gallery.ui;

import android.content.Context;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.photoPage.ocr.OCRManager;

/**
 * The page of a photo (not a video): its image is zoomed and moved in the photo view; once it leaves the screen it
 * shows fitted again. Its text is read through its {@link OCRManager} (made when first asked). Written from its
 * callers.
 */
public class PhotoPageImageItem extends PhotoPageItem {
    private OCRManager mOCRManager;

    public PhotoPageImageItem(Context context) {
        super(context);
    }

    /** The pager shows another page: this one is fitted again for when it comes back. */
    public void onUnSelected() {
        if (mPhotoView.getScale() != 1.0f) {
            mPhotoView.setScale(1.0f);
        }
    }

    /** Another item: the text read of the last one goes. */
    @Override
    public void swapItem(BaseDataItem item, int position, boolean load) {
        if (mOCRManager != null && item != mDataItem) {
            mOCRManager.onDestroy();
            mOCRManager = null;
        }
        super.swapItem(item, position, load);
    }

    /** The reader of the photo's text (the OCR menu item, the guide over the photo). */
    public OCRManager getOCRManager() {
        if (mOCRManager == null) {
            mOCRManager = new OCRManager(mPhotoView, this, mDataItem, getContext());
        }
        return mOCRManager;
    }

    @Override
    public void release() {
        if (mOCRManager != null) {
            mOCRManager.onDestroy();
            mOCRManager = null;
        }
        super.release();
    }
}
