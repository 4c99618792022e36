package com.google.android.libraries.photos.sdk.backup;

/** The trash state of the item is incorrect */
public final class GooglePhotosIncorrectTrashStateException extends GooglePhotosBackupApiException {
  public GooglePhotosIncorrectTrashStateException() {
    super("The trash state of the item is incorrect");
  }
}
