package com.google.android.libraries.photos.sdk.backup;

/** Exception thrown when the synced folder already exists. */
public final class GooglePhotosExistingFolderException extends GooglePhotosBackupApiException {
  /** Creates a new {@link GooglePhotosExistingFolderException}. */
  public GooglePhotosExistingFolderException() {
    // The message is fixed; this constructor takes no cause or detail.
    super("The synced folder already exists");
  }
}
