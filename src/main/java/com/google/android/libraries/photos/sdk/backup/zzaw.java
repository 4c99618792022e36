package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosDeviceFolderStatus (the backup client fills it from the backup service's answer).
 */
public abstract class zzaw {
    public abstract zzaw setBucketId(String bucketId);

    public abstract zzaw setBackupEnabled(boolean backupEnabled);

    public abstract GooglePhotosDeviceFolderStatus build();
}
