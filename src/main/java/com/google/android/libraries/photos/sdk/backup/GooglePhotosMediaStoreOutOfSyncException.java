package com.google.android.libraries.photos.sdk.backup;

/** The media store is out of sync */
public final class GooglePhotosMediaStoreOutOfSyncException extends GooglePhotosBackupApiException {
  public GooglePhotosMediaStoreOutOfSyncException() {
    super("The media store is out of sync");
  }
}
