package com.google.android.libraries.photos.sdk.backup;

/** The request exceeds the call rate limit */
public final class ClientRequestExceedRpcLimitException extends GooglePhotosBackupApiException {
  public ClientRequestExceedRpcLimitException() {
    super("The request exceeds the call rate limit");
  }
}
