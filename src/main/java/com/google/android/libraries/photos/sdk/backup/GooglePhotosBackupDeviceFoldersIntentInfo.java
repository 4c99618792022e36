package com.google.android.libraries.photos.sdk.backup;

import android.app.PendingIntent;

/** Result that contains the outcome of getting a Photos intent to set backup settings. */
public abstract class GooglePhotosBackupDeviceFoldersIntentInfo {

  /** Different details on the outcome of getting an intent to set backup settings. */
  public enum InfoDetail {
    /** Getting the Photos backup settings intent has an unknown outcome. */
    UNKNOWN,

    /** Getting the Photos backup settings intent was a success. */
    SUCCESS,

    /**
     * The intent was obtained, but at least one invalid device folder info has been passed to
     * {@link GooglePhotosBackupApiClient#getIntentToOpenBackupSettingsForDeviceFoldersInPhotos}.
     */
    SUCCESS_WITH_INVALID_REQUEST_DEVICE_FOLDER_INFO,

    /** The intent was obtained, but the requested bucket id to switch backup state is invalid. */
    SUCCESS_WITH_INVALID_REQUEST_BUCKET_ID_TO_SWITCH_BACKUP_STATE
  }

  /**
   * A pending intent that can be set to launch Photos backup settings for some or no device
   * folders.
   */
  public abstract PendingIntent getPendingIntent();

  /**
   * This field contains different details the outcome of getting an intent to set backup settings.
   */
  public abstract InfoDetail getInfoDetail();

  /**
   * Returns a new zzq, typed as zzat, on each call. Both SUCCESS_WITH_ values still carry an
   * intent, so callers should read getInfoDetail rather than treat every value other than SUCCESS
   * as a failure.
   */
  public static zzat zza() {
    return new zzq();
  }
}
