/*
 * Checked exception with a constant message and no cause or extra state.
 */
package com.google.android.libraries.photos.sdk.backup;

/** No network */
public final class GooglePhotosNoNetworkException extends GooglePhotosBackupApiException {
  public GooglePhotosNoNetworkException() {
    super("No network");
  }
}
