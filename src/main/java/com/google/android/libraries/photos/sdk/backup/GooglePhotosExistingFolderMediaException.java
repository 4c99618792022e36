package com.google.android.libraries.photos.sdk.backup;

/**
 * Exception thrown when the passed cloud key, file name and folder id refer to an already
 * existing folder media.
 */
public class GooglePhotosExistingFolderMediaException extends GooglePhotosBackupApiException {

  /** Creates a new {@link GooglePhotosExistingFolderMediaException}. */
  public GooglePhotosExistingFolderMediaException() {
    // The fixed message names the three values that together identify one folder media: cloud key,
    // file name and folder id.
    super(
        "The folder media already exists for corresponding cloud key, file name and folder id.");
  }
}
