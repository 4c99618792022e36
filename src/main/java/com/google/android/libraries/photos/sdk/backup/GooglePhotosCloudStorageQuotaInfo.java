package com.google.android.libraries.photos.sdk.backup;

/** Contains Google cloud storage quota information in bytes. */
public abstract class GooglePhotosCloudStorageQuotaInfo {

  /** Storage usage warning level. */
  public enum GoogleCloudStorageUsageWarningLevel {
    /** Warning level is unknown. */
    UNKNOWN,
    /** User is within quota without a nudge. */
    NONE,
    /** User is within quota without a nudge, and a storage upgrade was ordered. */
    NONE_STORAGE_UPGRADE_ORDERED,
    /** User is within quota without a nudge on a device with free storage. */
    NONE_FREE_STORAGE_DEVICE,
    /** User has low storage left. */
    LOW_STORAGE_LEFT,
    /** User has no storage left. */
    NO_STORAGE
  }

  /**
   * Limit and usage are both in bytes. Remaining space is limit minus usage, for example
   * 15000000000 - 12000000000 = 3000000000 bytes.
   */
  public abstract long getStorageQuotaLimitInBytes();

  public abstract long getStorageQuotaUsageInBytes();

  public abstract boolean getIsUnlimitedStorageQuota();

  public abstract GoogleCloudStorageUsageWarningLevel getCloudStorageUsageWarningLevel();

  /**
   * Returns a new zzw, typed as zzav, on each call.
   */
  public static zzav zza() {
    return new zzw();
  }
}
