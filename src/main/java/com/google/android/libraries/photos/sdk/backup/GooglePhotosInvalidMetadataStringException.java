package com.google.android.libraries.photos.sdk.backup;

/** Exception thrown when metadata string is invalid. */
public final class GooglePhotosInvalidMetadataStringException
    extends GooglePhotosBackupApiException {
  /** Creates a new {@link GooglePhotosInvalidMetadataStringException}. */
  public GooglePhotosInvalidMetadataStringException() {
    // The message is fixed and does not include the rejected metadata string.
    super("Passed in metadata string is invalid");
  }
}
