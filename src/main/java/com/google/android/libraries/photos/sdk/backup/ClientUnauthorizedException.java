package com.google.android.libraries.photos.sdk.backup;

/** The client is not authorized */
public final class ClientUnauthorizedException extends GooglePhotosBackupApiException {
  public ClientUnauthorizedException() {
    super("The client is not authorized");
  }
}
