package com.google.android.libraries.photos.sdk.backup;

/** Base of the exceptions that the photo backup API reports (each subclass gives its fixed message). */
public class GooglePhotosBackupApiException extends Exception {

  public GooglePhotosBackupApiException(String message) {
    super(message);
  }
}
