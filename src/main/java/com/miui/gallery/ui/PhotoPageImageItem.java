package com.miui.gallery.ui;

import android.content.Context;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentData;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentManager;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentRequestListener;
import com.miui.gallery.ui.photoPage.ocr.OCRManager;

/**
 * The page of a photo (not a video): its image is zoomed and moved in the photo view; once it leaves the screen it
 * shows fitted again. Its text is read through its {@link OCRManager} (made when first asked). The subject cut-out
 * of its photo ({@link ImageSegmentManager}) starts from the menu's segment item and is let go with the page.
 * Written from its callers.
 */
public class PhotoPageImageItem extends PhotoPageItem {
    private OCRManager mOCRManager;
    private ImageSegmentManager mImageSegmentManager;
    /** Whether the cut-out is on (the segment button's checked state, as the manager tells it). */
    private boolean mSegmentChecked;

    public PhotoPageImageItem(Context context) {
        super(context);
    }

    @Override
    public void swapItem(BaseDataItem item, int position, boolean load) {
        if (item != mDataItem) {
            releaseImageSegment();
            if (mOCRManager != null) {
                mOCRManager.onDestroy();
                mOCRManager = null;
            }
        }
        super.swapItem(item, position, load);
    }

    /** The pager shows another page: this one is fitted again for when it comes back. */
    public void onUnSelected() {
        if (mPhotoView.getScale() != 1.0f) {
            mPhotoView.setScale(1.0f);
        }
        if (mImageSegmentManager != null) {
            mImageSegmentManager.cancelImageSegmentRequest();
            mImageSegmentManager.hide();
        }
    }

    /** The segment item of the menu: turns the cut-out of the photo on, or off when it is on. */
    public void onSegmentEnterViewClick() {
        if (mDataItem == null) {
            return;
        }
        if (mImageSegmentManager == null) {
            mImageSegmentManager = new ImageSegmentManager(mPhotoView, this, mDataItem, getContext());
            mImageSegmentManager.addSegmentEditorResultListener(checked -> mSegmentChecked = checked);
            // The anim view's listener (view type 1): a request that ends with no subject leaves the button off.
            mImageSegmentManager.addRequestListener(1, new ImageSegmentRequestListener() {
                @Override
                public void onRequestStart() {
                }

                @Override
                public void onRequestEnd(ImageSegmentData data) {
                    if (mImageSegmentManager != null && !mImageSegmentManager.hasResult()) {
                        mSegmentChecked = false;
                    }
                }
            });
        }
        mSegmentChecked = !mSegmentChecked;
        mImageSegmentManager.onEnterClick(mSegmentChecked);
    }

    public ImageSegmentManager getImageSegmentManager() {
        return mImageSegmentManager;
    }

    private void releaseImageSegment() {
        if (mImageSegmentManager != null) {
            mImageSegmentManager.onDestroy();
            mImageSegmentManager = null;
        }
        mSegmentChecked = false;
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
        releaseImageSegment();
        super.release();
    }
}
