package com.google.android.libraries.photos.sdk.backup;

import com.google.common.collect.ImmutableList;

/** Contains Google Photos Backup status information. */
public abstract class GooglePhotosBackupStatus {

  /** Photos BackupInfo backup network preferences. */
  public enum GooglePhotosBackupNetworkPreference {
    /** Network preference is unknown. */
    NETWORK_UNKNOWN,
    /** Backup preference is wifi-only. */
    WIFI_ONLY,
    /** Backup preference is mobile data allowed and backup will proceed using cellular data. */
    MOBILE_DATA_ALLOWED,
    /**
     * Backup preference is mobile data allowed but there is a daily limit to the amount of data
     * that can be used.
     */
    MOBILE_DATA_ALLOWED_WITH_DAILY_LIMIT
  };

  /** Photos BackupInfo backup quality preferences. */
  public enum GooglePhotosBackupQuality {
    /** The quality is unknown. */
    QUALITY_UNKNOWN,
    /** Backup Quality is set to original. */
    ORIGINAL,
    /** Backup is set to storage saver mode. */
    STORAGE_SAVER,
    /** Backup is set to express mode. */
    EXPRESS
  }

  /** Photos Backup status detail */
  public enum GooglePhotosBackupStateDetail {
    /** Photos Backup status is unknown */
    UNKNOWN,
    /** Photos is waiting for WiFi */
    WAITING_FOR_WIFI,
    /** Backup is pending over cellular data usage limits. */
    DATA_LIMIT_REACHED,
    /** Photos is waiting for a network connection */
    WAITING_FOR_NETWORK_CONNECTION,
    /** Photos is waiting because the battery is low */
    LOW_BATTERY,
    /** Google Photos has paused backup because the user's cloud storage is full */
    CLOUD_STORAGE_FULL,
    /** Google Photos paused backup because the user's cloud storage is low. */
    CLOUD_STORAGE_LOW,
    /** Photos has paused backup because the device is too hot to continue backup jobs */
    DEVICE_TOO_HOT,
  }

  /** Photos Backup status */
  public enum GooglePhotosBackupState {
    /** Backup status is unknown */
    BACKUP_UNKNOWN,
    /** Backup is turned off */
    BACKUP_OFF,
    /** Backup was paused */
    BACKUP_PAUSED,
    /** Google Photos Backup job is still in progress */
    BACKUP_IN_PROGRESS,
    /** Google Photos Backup job completed */
    BACKUP_COMPLETED
  }

  /** Google Photos AccountInfo */
  public abstract GooglePhotosAccountInfo getAccountInformation();

  /** Google Photos BackupInfo backup state */
  public abstract GooglePhotosBackupState getGooglePhotosBackupState();

  /** Google Photos BackupInfo if any details for backup state */
  public abstract GooglePhotosBackupStateDetail getGooglePhotosBackupStateDetail();

  /** Google Photos BackupInfo backup network preference */
  public abstract GooglePhotosBackupNetworkPreference getGooglePhotosBackupNetworkPreference();

  /** Google Photos BackupInfo cloud storage quota info */
  public abstract GooglePhotosCloudStorageQuotaInfo getGooglePhotosCloudStorageQuotaInfo();

  /** Google Photos BackupInfo if backup is enabled. */
  public abstract boolean isBackupEnabled();

  /** Google Photos BackupInfo backup quality preference */
  public abstract GooglePhotosBackupQuality getGooglePhotosBackupQuality();

  /** Google Photos BackupStatus's device folder status */
  public abstract ImmutableList<GooglePhotosDeviceFolderStatus>
      getDeviceFolderStatusList();

  /** Google Photos BackupStatus media remaining backup */
  public abstract GooglePhotosMediaRemainingToBackUp
      getGooglePhotosMediaRemainingToBackUp();

  /** Google Photos BackupStatus backup in progress media ids */
  public abstract ImmutableList<String> getBackupInProgressMediaIds();

  /**
   * Returns a new zzt, typed as zzau, on each call. Every status enum above starts with an unknown
   * value, and callers should handle it next to the named states instead of assuming one of them.
   */
  public static zzau zza() {
    return new zzt();
  }
}
