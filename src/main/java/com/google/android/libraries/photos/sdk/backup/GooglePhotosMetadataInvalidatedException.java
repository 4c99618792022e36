package com.google.android.libraries.photos.sdk.backup;

/** The synced metadata has been invalidated */
public final class GooglePhotosMetadataInvalidatedException extends GooglePhotosBackupApiException {
  public GooglePhotosMetadataInvalidatedException() {
    super("The synced metadata has been invalidated");
  }
}
