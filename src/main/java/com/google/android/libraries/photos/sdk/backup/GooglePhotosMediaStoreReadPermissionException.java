package com.google.android.libraries.photos.sdk.backup;

/** No permission to read the media store */
public final class GooglePhotosMediaStoreReadPermissionException extends GooglePhotosBackupApiException {
  public GooglePhotosMediaStoreReadPermissionException() {
    super("No permission to read the media store");
  }
}
