/*
 * Holds the camera preview image count from cloud config.
 */
package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

public class DataLoadStrategy extends BaseStrategy {
    @SerializedName("camera_preview_image_count")
    private int mCameraPreviewCount;

    /**
     * The fallback used without cloud config sets 1000; a parsed config that lacks the key leaves
     * 0.
     */
    public static DataLoadStrategy createDefault() {
        DataLoadStrategy dataLoadStrategy = new DataLoadStrategy();
        dataLoadStrategy.mCameraPreviewCount = 1000;
        return dataLoadStrategy;
    }

    public int getCameraPreviewCount() {
        return mCameraPreviewCount;
    }
}
