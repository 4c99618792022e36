/*
 * Checked exception whose sole constructor supplies a fixed message and no cause.
 */
package com.google.android.libraries.photos.sdk.backup;

/** No permission to write */
public final class GooglePhotosWritePermissionException extends GooglePhotosBackupApiException {
  public GooglePhotosWritePermissionException() {
    super("No permission to write");
  }
}
