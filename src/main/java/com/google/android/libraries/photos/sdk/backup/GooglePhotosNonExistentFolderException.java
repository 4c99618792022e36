package com.google.android.libraries.photos.sdk.backup;

/** Exception thrown when the passed synced device folder does not exist. */
public final class GooglePhotosNonExistentFolderException extends GooglePhotosBackupApiException {
  /** Creates a new {@link GooglePhotosNonExistentFolderException}. */
  public GooglePhotosNonExistentFolderException() {
    // The message is fixed and does not include the folder id that was looked up.
    super("The synced folder id does not correspond to an existing synced folder");
  }
}
