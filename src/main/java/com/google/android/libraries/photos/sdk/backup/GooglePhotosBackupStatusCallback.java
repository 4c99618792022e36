package com.google.android.libraries.photos.sdk.backup;

/** Interface allowing applications to be notified of changes of Google Photos state. */
public interface GooglePhotosBackupStatusCallback {

  /**
   * Indicates that the current {@link GooglePhotosBackupStatus} has been updated.
   *
   * @param status The updated status
   */
  void onPhotosBackupStatusChanged(GooglePhotosBackupStatus status);

  /**
   * Indicates an error occurred.
   *
   * @param exception The error that occurred.
   */
  void onError(GooglePhotosBackupApiException exception);
}
