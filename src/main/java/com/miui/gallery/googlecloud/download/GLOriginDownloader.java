package com.miui.gallery.googlecloud.download;

/**
 * The download of a backed-up item's original file from the Google Photos app (GoogleDownloadManager.
 * downloadOriginFile hands these on to the photos library's full-file download): what its caller hears.
 */
public class GLOriginDownloader {

    private GLOriginDownloader() {
    }

    /** The progress of a download. */
    public interface DownloadCallback {
        void onDataReceived(long downloadedBytes, long totalBytes);
    }

    /** The start and the end of a download. */
    public interface DownloadResultListener {
        void onStart(int downloadId, long totalBytes);

        void onComplete(String mediaId, String filePath, String fileName);

        void onError(String message);
    }
}
