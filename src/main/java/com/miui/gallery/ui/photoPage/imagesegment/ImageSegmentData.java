/*
 * Holds one segmentation outcome: an error code, the per-object items converted from the service's
 * bitmap, rect and contour lists, and the size of the first segmented bitmap. ImageSegmentResult
 * carries the raw lists, ImageSegmentLocalData holds the converted items, and release on the outer
 * object cascades down to each item's bitmap.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.graphics.Bitmap;

import com.miui.gallery.util.BaseMiscUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageSegmentData {

    public static class ImageSegmentLocalData {

        public List<ImageSegmentItem> segmentItemList;
        {
            segmentItemList = new ArrayList<>();
        }

        /**
         * Recycles each item's bitmap and empties the list, so the items can no longer be drawn;
         * null entries are skipped.
         */
        public void release() {
            if (BaseMiscUtil.isValid(segmentItemList)) {
                for (ImageSegmentItem imageSegmentItem : segmentItemList) {
                    if (imageSegmentItem != null) {
                        imageSegmentItem.release();
                    }
                }
                segmentItemList.clear();
            }
        }

    }

    public static class ImageSegmentResult {
        public List<Bitmap> mBitmaps;
        public List<float[]> mRects;
        public List<float[]> mContours;
    }

    public static class ImageSegmentItem {

        public Bitmap bitmap;
        public float[] box;
        public List<Contour> contours;

        /**
         * Recycles the bitmap only when it is not already recycled, so a second call does not
         * recycle it twice; box and contours are dropped either way.
         */
        public void release() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            if (contours != null) {
                contours.clear();
            }
            box = null;
        }

    }

    public static class Contour {
        public float x;
        public float y;
    }

    /**
     * Defaults to IMAGE_SEGMENT_RESULT_ERROR, so an object that is never filled reads as failed;
     * the AiCr converter sets -1 on success.
     */
    public int mErrorCode = IMAGE_SEGMENT_RESULT_ERROR;
    public ImageSegmentLocalData mImageSegmentLocalData;
    /**
     * Both stay 0 until setSegmentBitmapSize is called with the first bitmap's size.
     */
    public int mSegmentBitmapWidth;
    public int mSegmentBitmapHeight;


    public static final int IMAGE_SEGMENT_RESULT_ERROR = 0x4;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public ImageSegmentLocalData getSegmentLocalData() {
        return mImageSegmentLocalData;
    }

    public void setSegmentLocalData(ImageSegmentLocalData imageSegmentLocalData) {
        mImageSegmentLocalData = imageSegmentLocalData;
    }

    public void setSegmentBitmapSize(int width, int height) {
        this.mSegmentBitmapWidth = width;
        this.mSegmentBitmapHeight = height;
    }

    public int getSegmentBitmapWidth() {
        return mSegmentBitmapWidth;
    }

    public int getSegmentBitmapHeight() {
        return mSegmentBitmapHeight;
    }

    /**
     * True only when local data exists and its item list passes BaseMiscUtil.isValid; after
     * release it is false because the local data is nulled.
     */
    public boolean hasResult() {
        return mImageSegmentLocalData != null && mImageSegmentLocalData.segmentItemList != null
                && BaseMiscUtil.isValid(mImageSegmentLocalData.segmentItemList);
    }

    public void release() {
        if (mImageSegmentLocalData != null) {
            mImageSegmentLocalData.release();
            mImageSegmentLocalData = null;
        }
    }

}
