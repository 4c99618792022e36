/*
 * Holds the file paths, dimensions, compression values, statuses and retry counters for one
 * original file and its small and large thumbnails. Only the two size-info setters fill the width,
 * height and compression fields, copying them out of a JSON object. The other accessors just read
 * or write single fields. All fields are public, so callers can also assign them directly and skip
 * that copying.
 */
package com.miui.gallery.data;

import org.json.JSONObject;

public class ThumbnaliItem {

    public String originFilePath;
    public String smallThumbnailFilePath;
    public String largeThumbnailFilePath;
    public int largeWith;
    public int largeHeight;
    public int smallWidth;
    public int smallHeight;
    public int largeCompressInt;
    public int smallCompressInt;
    public JSONObject smallSizeInfo;
    public JSONObject largeSizeInfo;
    public String largeStatus;
    public String smallStatus;
    public int commitRetryTimes;
    public int createRetryTimes;

    public String getOriginFilePath() {
        return originFilePath;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }

    public String getSmallThumbnailFilePath() {
        return smallThumbnailFilePath;
    }

    public void setSmallThumbnailFilePath(String smallThumbnailFilePath) {
        this.smallThumbnailFilePath = smallThumbnailFilePath;
    }

    public String getLargeThumbnailFilePath() {
        return largeThumbnailFilePath;
    }

    public void setLargeThumbnailFilePath(String largeThumbnailFilePath) {
        this.largeThumbnailFilePath = largeThumbnailFilePath;
    }

    public void setLargeSizeInfo(JSONObject largeSizeInfo) {
        this.largeSizeInfo = largeSizeInfo;
        // A null argument still replaces the stored object, but the width, height and compression
        // fields keep their earlier values. optInt yields 0 for a missing or non-numeric key, so
        // {"width":320,"height":240} gives largeWith 320, largeHeight 240 and largeCompressInt 0.
        if (largeSizeInfo != null) {
            largeCompressInt = largeSizeInfo.optInt("compressInt");
            largeWith = largeSizeInfo.optInt("width");
            largeHeight = largeSizeInfo.optInt("height");
        }
    }

    public void setSmallSizeInfo(JSONObject smallSizeInfo) {
        this.smallSizeInfo = smallSizeInfo;
        // Same rules as the large variant: null leaves the small dimensions untouched, and absent
        // keys become 0.
        if (smallSizeInfo != null) {
            smallCompressInt = smallSizeInfo.optInt("compressInt");
            smallWidth = smallSizeInfo.optInt("width");
            smallHeight = smallSizeInfo.optInt("height");
        }
    }

    public int getLargeWith() {
        return largeWith;
    }

    public int getLargeHeight() {
        return largeHeight;
    }

    public int getLargeCompressInt() {
        return largeCompressInt;
    }

    public int getSmallWidth() {
        return smallWidth;
    }

    public int getSmallHeight() {
        return smallHeight;
    }

    public int getSmallCompressInt() {
        return smallCompressInt;
    }

    public String getSmallStatus() {
        return smallStatus;
    }

    public void setSmallStatus(String smallStatus) {
        this.smallStatus = smallStatus;
    }

    public String getLargeStatus() {
        return largeStatus;
    }

    public void setLargeStatus(String largeStatus) {
        this.largeStatus = largeStatus;
    }

}
