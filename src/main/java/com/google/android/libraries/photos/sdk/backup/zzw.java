/*
 * Collects a quota limit, a usage, an unlimited flag and a usage warning level, then build
 * snapshots them into an immutable GooglePhotosCloudStorageQuotaInfo. Values are stored as given.
 * Nothing checks that usage is within the limit, or how the limit relates to the unlimited flag.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosCloudStorageQuotaInfo that GooglePhotosCloudStorageQuotaInfo.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzw extends zzav {
    /**
     * Reads 0 when never set, so an unset limit cannot be told apart from a limit of 0.
     */
    private long storageQuotaLimitInBytes;
    private long storageQuotaUsageInBytes;
    /**
     * Set independently of the limit, so a limit of 0 with this flag true is accepted as it is.
     */
    private boolean isUnlimitedStorageQuota;
    /**
     * Starts at UNKNOWN rather than null, though setCloudStorageUsageWarningLevel(null) would
     * still store null.
     */
    private GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel cloudStorageUsageWarningLevel = GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel.UNKNOWN;

    @Override
    public zzav setStorageQuotaLimitInBytes(long storageQuotaLimitInBytes) {
        this.storageQuotaLimitInBytes = storageQuotaLimitInBytes;
        return this;
    }

    @Override
    public zzav setStorageQuotaUsageInBytes(long storageQuotaUsageInBytes) {
        this.storageQuotaUsageInBytes = storageQuotaUsageInBytes;
        return this;
    }

    @Override
    public zzav setIsUnlimitedStorageQuota(boolean isUnlimitedStorageQuota) {
        this.isUnlimitedStorageQuota = isUnlimitedStorageQuota;
        return this;
    }

    @Override
    public zzav setCloudStorageUsageWarningLevel(GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel cloudStorageUsageWarningLevel) {
        this.cloudStorageUsageWarningLevel = cloudStorageUsageWarningLevel;
        return this;
    }

    @Override
    public GooglePhotosCloudStorageQuotaInfo build() {
        // Example: after setting limit 100 and usage 150, build returns those numbers unchanged,
        // since no clamping or ratio is computed here.
        final long storageQuotaLimitInBytesValue = storageQuotaLimitInBytes;
        final long storageQuotaUsageInBytesValue = storageQuotaUsageInBytes;
        final boolean isUnlimitedStorageQuotaValue = isUnlimitedStorageQuota;
        final GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel cloudStorageUsageWarningLevelValue = cloudStorageUsageWarningLevel;
        return new GooglePhotosCloudStorageQuotaInfo() {
            @Override
            public long getStorageQuotaLimitInBytes() {
                return storageQuotaLimitInBytesValue;
            }

            @Override
            public long getStorageQuotaUsageInBytes() {
                return storageQuotaUsageInBytesValue;
            }

            @Override
            public boolean getIsUnlimitedStorageQuota() {
                return isUnlimitedStorageQuotaValue;
            }

            @Override
            public GooglePhotosCloudStorageQuotaInfo.GoogleCloudStorageUsageWarningLevel getCloudStorageUsageWarningLevel() {
                return cloudStorageUsageWarningLevelValue;
            }
        };
    }
}
