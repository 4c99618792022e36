package com.google.android.libraries.photos.sdk.backup;

/**
 * Interface containing callbacks for full file download requests.
 */
public interface GooglePhotosDownloadFullFileCallback {

  /** Call back once the download starts with the download id. */
  void onDownloadStart(int downloadId, long contentSize);

  /**
   * Called when we receive a new update on the current progress of the task.
   *
   * @param progressBytes the number of bytes downloaded so far.
   * @param totalBytes the total number of bytes to be downloaded.
   */
  void onProgress(long progressBytes, long totalBytes);

  /**
   * Called when an error occurred during the downloading of a file.
   *
   * @param exception The error that occurred.
   */
  void onError(GooglePhotosBackupApiException exception);

  /** Called when Photos' download is paused by connectivity status. */
  void onPausedForConnectivity();

  /** Called when Photos' download is cancelled. */
  void cancelled();

  /**
   * Called when the file has been completely downloaded.
   *
   * @param results the outcome of the download.
   */
  void onComplete(GooglePhotosBackupApiClient.DownloadFullFileResult results);
}
