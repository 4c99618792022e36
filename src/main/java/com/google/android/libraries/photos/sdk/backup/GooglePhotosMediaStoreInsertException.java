package com.google.android.libraries.photos.sdk.backup;

/** Inserting into the media store failed */
public final class GooglePhotosMediaStoreInsertException extends GooglePhotosBackupApiException {
  public GooglePhotosMediaStoreInsertException() {
    super("Inserting into the media store failed");
  }
}
