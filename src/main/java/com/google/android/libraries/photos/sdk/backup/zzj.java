/*
 * Immutable value holding a file path, a file name and a media id exactly as passed in; the
 * accessors return them unchanged, with no null checks.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The DownloadFullFileResult value that its zza factory makes.
 */
final class zzj extends GooglePhotosBackupApiClient.DownloadFullFileResult {
    private final String filePath;
    private final String fileName;
    private final String mediaId;

    /**
     * Package-private, so only code in this package can create instances.
     */
    zzj(String filePath, String fileName, String mediaId) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.mediaId = mediaId;
    }

    @Override
    public String filePath() {
        return filePath;
    }

    @Override
    public String fileName() {
        return fileName;
    }

    @Override
    public String mediaId() {
        return mediaId;
    }
}
