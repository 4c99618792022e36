/*
 * Holds one image's data for preference-based picking: file path, media id, size, mime type,
 * orientation, dimensions, a quality score (mIaaScore), a sort time, and up to four crop regions,
 * one per ImageCropBBox value. Each setCrop method takes a bracketed list of four numbers, keeps
 * the raw text, and parses it into a FaceRegionRectF. getImageFaceRect later returns that region
 * for the matching ImageCropBBox value. PreferImageInfoComparator orders instances by the score,
 * hasCrop() and the sort time. Equality and hashing depend on the file path alone, so instances
 * with the same path count as one in sets and maps.
 */
package com.miui.gallery.card.ui.imageprefer;

import android.text.TextUtils;

import com.miui.gallery.biz.prefer.data.bean.ImageCropBBox;
import com.miui.gallery.glide.util.DefaultLogger;
import com.miui.gallery.glide.util.FaceRegionRectF;

public class ImagePreferInfo {
    public String mFilePath;
    public long mMediaId;

    /**
     * Raw crop text as passed to the matching setCrop method, kept even when it fails to parse;
     * the parsed regions live in the FaceRegionRectF fields below.
     */
    public String mCrop11Str;
    public String mCrop21Str;
    public String mCrop23Str;
    public String mCrop43Str;

    // 是否包含任何一个的预选区域
    public boolean mHasCrop = false;

    /**
     * Each stays null unless its setter received text that split into exactly four parts and all
     * four parsed as floats.
     */
    public FaceRegionRectF mCrop11;
    public FaceRegionRectF mCrop21;
    public FaceRegionRectF mCrop23;
    public FaceRegionRectF mCrop43;

    public float mIaaScore; // 高质量分数

    public long mMixedTime;    // 排序时间
    public String mMimeType;
    public long mFileSize;
    public String mSha1;
    public int mOrientation;
    public long mWidth;
    public long mHeight;

    public long getMediaId() {
        return mMediaId;
    }

    public void setMediaId(long mediaId) {
        this.mMediaId = mediaId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getMixedTime() {
        return mMixedTime;
    }

    public void setMixedTime(long mixedTime) {
        this.mMixedTime = mixedTime;
    }

    public String getSha1() {
        return mSha1;
    }

    public void setSha1(String sha1) {
        this.mSha1 = sha1;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public long getWidth() {
        return mWidth;
    }

    public long getHeight() {
        return mHeight;
    }

    public void setWidth(long width) {
        this.mWidth = width;
    }

    public void setHeight(long height) {
        this.mHeight = height;
    }

    public float getIaaScore() {
        return mIaaScore;
    }

    /**
     * Returns this so the score and crop setters can be chained on one instance.
     */
    public ImagePreferInfo setIaaScore(float score) {
        this.mIaaScore = score;
        return this;
    }

    public boolean hasCrop() {
        return mHasCrop;
    }

    /**
     * Parses text such as "[0.1,0.2,0.6,0.8]": both brackets are removed, the rest is trimmed and
     * split on commas, and exactly four parts become the four floats of the region, followed by a
     * constant 0. Null or empty text, text that is only brackets, or a count other than four
     * leaves mCrop11 and mHasCrop as they were. A number that fails to parse is caught and logged
     * rather than thrown.
     */
    public ImagePreferInfo setCrop11(String crop11Str) {
        this.mCrop11Str = crop11Str;
        if (TextUtils.isEmpty(this.mCrop11Str)) {
            return this;
        }
        try {
            String stripped = this.mCrop11Str.replace("[","").replace("]","");
            stripped = stripped.trim();
            if(TextUtils.isEmpty(stripped)) {
                return this;
            }
            String[] splits = stripped.split(",");
            if(splits.length == 4) {
                // The four crop setters only ever set this to true and never clear it, so once any
                // region has been accepted hasCrop() stays true for this instance.
                mHasCrop = true;
                mCrop11 = new FaceRegionRectF(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]), Float.parseFloat(splits[3]), 0);
            }
        } catch (Exception e) {
            DefaultLogger.e("ImagePreferInfo", "setCrop11 error", e);
        }
        return this;
    }

    /**
     * Same parsing as setCrop11, applied to mCrop21Str and mCrop21.
     */
    public ImagePreferInfo setCrop21(String crop21Str) {
        this.mCrop21Str = crop21Str;
        if (TextUtils.isEmpty(this.mCrop21Str)) {
            return this;
        }
        try {
            String stripped = this.mCrop21Str.replace("[","").replace("]","");
            stripped = stripped.trim();
            if(TextUtils.isEmpty(stripped)) {
                return this;
            }
            String[] splits = stripped.split(",");
            if(splits.length == 4) {
                mHasCrop = true;
                mCrop21 = new FaceRegionRectF(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]), Float.parseFloat(splits[3]), 0);
            }
        } catch (Exception e) {
            DefaultLogger.e("ImagePreferInfo", "setCrop21 error", e);
        }
        return this;
    }

    /**
     * Same parsing as setCrop11, applied to mCrop23Str and mCrop23.
     */
    public ImagePreferInfo setCrop23(String crop23Str) {
        this.mCrop23Str = crop23Str;
        if (TextUtils.isEmpty(this.mCrop23Str)) {
            return this;
        }
        try {
            String stripped = this.mCrop23Str.replace("[","").replace("]","");
            stripped = stripped.trim();
            if(TextUtils.isEmpty(stripped)) {
                return this;
            }
            String[] splits = stripped.split(",");
            if(splits.length == 4) {
                mHasCrop = true;
                mCrop23 = new FaceRegionRectF(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]), Float.parseFloat(splits[3]), 0);
            }
        } catch (Exception e) {
            DefaultLogger.e("ImagePreferInfo", "setCrop23 error", e);
        }
        return this;
    }

    /**
     * Same parsing as setCrop11, applied to mCrop43Str and mCrop43.
     */
    public ImagePreferInfo setCrop43(String crop43Str) {
        this.mCrop43Str = crop43Str;
        if (TextUtils.isEmpty(this.mCrop43Str)) {
            return this;
        }
        try {
            String stripped = this.mCrop43Str.replace("[","").replace("]","");
            stripped = stripped.trim();
            if(TextUtils.isEmpty(stripped)) {
                return this;
            }
            String[] splits = stripped.split(",");
            if(splits.length == 4) {
                mHasCrop = true;
                mCrop43 = new FaceRegionRectF(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]), Float.parseFloat(splits[3]), 0);
            }
        } catch (Exception e) {
            DefaultLogger.e("ImagePreferInfo", "setCrop43 error", e);
        }
        return this;
    }

    /**
     * Maps each ImageCropBBox value to its stored region. Returns null for a null argument, for
     * any value not listed, or when that region's setter never accepted four numbers.
     */
    public FaceRegionRectF getImageFaceRect(ImageCropBBox cropBBox) {
        if(cropBBox == null) {
            return null;
        }

        switch (cropBBox) {
            case CROP_BBOX_1_1:
                return mCrop11;
            case CROP_BBOX_2_1:
                return mCrop21;
            case CROP_BBOX_2_3:
                return mCrop23;
            case CROP_BBOX_4_3:
                return mCrop43;
            default:
                break;
        }
        return null;
    }

    @Override
    public int hashCode() {
        return mFilePath.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImagePreferInfo)) {
            return false;
        }
        ImagePreferInfo object = (ImagePreferInfo) other;
        return TextUtils.equals(this.mFilePath, object.mFilePath);
    }

    @Override
    public String toString() {
        return "mMediaId:" + mMediaId + "mFilePath:" + mFilePath + ", mSha1:" + mSha1 + ", mMimeType:" + mMimeType + ", mOrientation:" + mOrientation + ", mIaaScore:" + mIaaScore;
    }
}
