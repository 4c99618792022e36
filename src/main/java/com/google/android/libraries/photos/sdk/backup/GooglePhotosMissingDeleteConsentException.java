package com.google.android.libraries.photos.sdk.backup;

/** The user has not consented to modify or delete */
public final class GooglePhotosMissingDeleteConsentException extends GooglePhotosBackupApiException {
  public GooglePhotosMissingDeleteConsentException() {
    super("The user has not consented to modify or delete");
  }
}
