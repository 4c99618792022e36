/*
 * Carries one segmentation result to callers, built from a database row by fromDBEntity or filled
 * in directly. The result code starts at 0 and becomes 100 only when the row has a non-empty
 * segment file path and a rect that passes isValidSegmentRect. hasResult repeats that same test on
 * the current field values.
 */
package com.miui.gallery.gallerywidget.segment;

import com.miui.gallery.util.StringUtils;

public class WidgetSegmentData {
    public int mResultCode = 0;
    public String mSegmentBitmapFilePath;
    public float[] mSubjectRectArray;
    public float[] mSubjectContourArray;
    public String mSourceFilePath;
    /**
     * Defaults to true, so objects from fromDBEntity report coming from cache unless
     * setIsFromCache changes it.
     */
    public boolean mIsFromCache = true;

    public static WidgetSegmentData fromDBEntity(WidgetSegmentEntity segmentEntity) {
        // The entity must not be null, because its getters are called without a check.
        WidgetSegmentData data = new WidgetSegmentData();
        data.mSegmentBitmapFilePath = segmentEntity.getSegmentFilePath();
        data.mSubjectRectArray = segmentEntity.getSegmentRectArray();
        data.mSubjectContourArray = segmentEntity.getSegmentSubjectContourArray();
        data.mSourceFilePath = segmentEntity.getSourceFilePath();
        if (!StringUtils.isEmpty(segmentEntity.getSegmentFilePath()) && WidgetSegmentDataHelper.isValidSegmentRect(segmentEntity.getSegmentRectArray())) {
            data.mResultCode = 100;
        }
        return data;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getSegmentBitmapFilePath() {
        return mSegmentBitmapFilePath;
    }

    public String geSourceFilePath() {
        return mSourceFilePath;
    }

    public float[] getSubjectRectArray() {
        return mSubjectRectArray;
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setIsFromCache(boolean isFromCache) {
        mIsFromCache = isFromCache;
    }

    public boolean hasResult() {
        return !StringUtils.isEmpty(mSegmentBitmapFilePath) && WidgetSegmentDataHelper.isValidSegmentRect(mSubjectRectArray);
    }
}
