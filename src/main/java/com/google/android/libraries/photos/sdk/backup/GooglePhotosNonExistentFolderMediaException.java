package com.google.android.libraries.photos.sdk.backup;

/** Exception thrown when the passed information doesn't match an existing folder media. */
public final class GooglePhotosNonExistentFolderMediaException
    extends GooglePhotosBackupApiException {
  /** Creates a new {@link GooglePhotosNonExistentFolderMediaException}. */
  public GooglePhotosNonExistentFolderMediaException() {
    // The message is fixed and carries no detail about which media was looked up.
    super("The folder media does not exist");
  }
}
