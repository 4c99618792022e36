package com.google.android.libraries.photos.sdk.backup;

/** Exception thrown when the passed in cloudKey information is invalid. */
public final class GooglePhotosInvalidCloudKeyException extends GooglePhotosBackupApiException {

  /** Creates a new {@link GooglePhotosInvalidCloudKeyException}. */
  public GooglePhotosInvalidCloudKeyException() {
    // The message is fixed and carries no detail about which key was rejected.
    super("The cloud key is invalid");
  }
}
