/*
 * Checked exception whose message never varies, since the sole constructor passes a constant
 * string.
 */
package com.google.android.libraries.photos.sdk.backup;

/** The library has been reset */
public final class GooglePhotosLibraryResetException extends GooglePhotosBackupApiException {
  public GooglePhotosLibraryResetException() {
    super("The library has been reset");
  }
}
