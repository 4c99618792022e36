package com.google.android.libraries.photos.sdk.backup;

/** The app or its media store is out of date */
public final class ClientMediaStoreOutOfSyncException extends GooglePhotosBackupApiException {
  public ClientMediaStoreOutOfSyncException() {
    super("The app or its media store is out of date");
  }
}
