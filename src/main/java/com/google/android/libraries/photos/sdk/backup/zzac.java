/*
 * Records a folder's bucket id and backup flag through chained setters. build copies both into
 * final locals, so the returned GooglePhotosDeviceFolderStatus is a snapshot and later setter
 * calls do not change statuses already built.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosDeviceFolderStatus that GooglePhotosDeviceFolderStatus.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzac extends zzaw {
    /**
     * Stays null when setBucketId is never called, and build passes that null through to
     * getBucketId.
     */
    private String bucketId;
    private boolean backupEnabled;

    @Override
    public zzaw setBucketId(String bucketId) {
        this.bucketId = bucketId;
        return this;
    }

    @Override
    public zzaw setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
        return this;
    }

    @Override
    public GooglePhotosDeviceFolderStatus build() {
        final String bucketIdValue = bucketId;
        final boolean backupEnabledValue = backupEnabled;
        return new GooglePhotosDeviceFolderStatus() {
            @Override
            public String getBucketId() {
                return bucketIdValue;
            }

            @Override
            public boolean isBackupEnabled() {
                return backupEnabledValue;
            }
        };
    }
}
