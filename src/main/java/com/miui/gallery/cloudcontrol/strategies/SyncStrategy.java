package com.miui.gallery.cloudcontrol.strategies;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud-controlled sync strategy. {@link #isFrontForManualDownload()}: a file the user downloads by hand is
 * put in front and keeps its download time (the thumbnail downloader then does not set it to the media's
 * date). An absent key parses as false.
 */
public class SyncStrategy extends BaseStrategy {
    @SerializedName("front_for_manual_download")
    private boolean mFrontForManualDownload;

    /**
     * Used when no cloud config exists.
     */
    public static SyncStrategy createDefault() {
        return new SyncStrategy();
    }

    public boolean isFrontForManualDownload() {
        return mFrontForManualDownload;
    }
}
