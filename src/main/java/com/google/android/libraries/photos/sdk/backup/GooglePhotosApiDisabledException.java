/*
 * Checked exception carrying one fixed message; its only constructor takes no arguments.
 */
package com.google.android.libraries.photos.sdk.backup;

/** The API is disabled */
public final class GooglePhotosApiDisabledException extends GooglePhotosBackupApiException {
  public GooglePhotosApiDisabledException() {
    super("The API is disabled");
  }
}
