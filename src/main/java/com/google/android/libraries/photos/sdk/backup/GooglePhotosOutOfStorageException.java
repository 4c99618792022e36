/*
 * Carries only a fixed message through the base exception, with no fields and no cause.
 */
package com.google.android.libraries.photos.sdk.backup;

/** Out of storage */
public final class GooglePhotosOutOfStorageException extends GooglePhotosBackupApiException {
  public GooglePhotosOutOfStorageException() {
    super("Out of storage");
  }
}
