/*
 * A checked exception subclass that passes one constant message to its base.
 */
package com.google.android.libraries.photos.sdk.backup;

/** Transient server failure */
public final class GooglePhotosTransientFailure extends GooglePhotosBackupApiException {
  public GooglePhotosTransientFailure() {
    super("Transient server failure");
  }
}
