package com.google.android.libraries.photos.sdk.backup;

/** Contains Google Photos Device Folder Status information. */
public abstract class GooglePhotosDeviceFolderStatus {

  /** Google Photos DeviceFolderStatus folder bucket id */
  public abstract String getBucketId();

  /** Google Photos DeviceFolderStatus is this folder backup enabled */
  public abstract boolean isBackupEnabled();

  /**
   * Returns a new zzac, typed as zzaw, on each call.
   */
  public static zzaw zza() {
    return new zzac();
  }
}
