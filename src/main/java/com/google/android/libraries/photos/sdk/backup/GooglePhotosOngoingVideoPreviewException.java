package com.google.android.libraries.photos.sdk.backup;

/** The video preview is still being processed */
public final class GooglePhotosOngoingVideoPreviewException extends GooglePhotosBackupApiException {
  public GooglePhotosOngoingVideoPreviewException() {
    super("The video preview is still being processed");
  }
}
