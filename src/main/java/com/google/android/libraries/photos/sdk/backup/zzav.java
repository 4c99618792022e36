package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosCloudStorageQuotaInfo (the backup client fills it from the backup service's answer).
 */
public abstract class zzav {
    public abstract zzav setStorageQuotaLimitInBytes(long storageQuotaLimitInBytes);

    public abstract zzav setStorageQuotaUsageInBytes(long storageQuotaUsageInBytes);

    public abstract zzav setIsUnlimitedStorageQuota(boolean isUnlimitedStorageQuota);

    public abstract zzav setCloudStorageUsageWarningLevel(GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel cloudStorageUsageWarningLevel);

    public abstract GooglePhotosCloudStorageQuotaInfo build();
}
