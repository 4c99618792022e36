/*
 * Declares the chained setters that fill a GooglePhotosBackupStatus, plus build, which makes it.
 * zzt implements it. Each setter returns zzau, so calls can be chained before build.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosBackupStatus (the backup client fills it from the backup service's answer).
 */
public abstract class zzau {
    public abstract zzau setAccountInformation(GooglePhotosAccountInfo accountInformation);

    public abstract zzau setGooglePhotosBackupState(GooglePhotosBackupStatus.GooglePhotosBackupState googlePhotosBackupState);

    public abstract zzau setGooglePhotosBackupStateDetail(GooglePhotosBackupStatus.GooglePhotosBackupStateDetail googlePhotosBackupStateDetail);

    public abstract zzau setGooglePhotosBackupNetworkPreference(GooglePhotosBackupStatus.GooglePhotosBackupNetworkPreference googlePhotosBackupNetworkPreference);

    public abstract zzau setGooglePhotosCloudStorageQuotaInfo(GooglePhotosCloudStorageQuotaInfo googlePhotosCloudStorageQuotaInfo);

    public abstract zzau setBackupEnabled(boolean backupEnabled);

    public abstract zzau setGooglePhotosBackupQuality(GooglePhotosBackupStatus.GooglePhotosBackupQuality googlePhotosBackupQuality);

    /**
     * Takes a Guava ImmutableList, so the built status holds a folder list that no caller can add
     * to or remove from.
     */
    public abstract zzau setDeviceFolderStatusList(com.google.common.collect.ImmutableList<GooglePhotosDeviceFolderStatus> deviceFolderStatusList);

    public abstract zzau setGooglePhotosMediaRemainingToBackUp(GooglePhotosMediaRemainingToBackUp googlePhotosMediaRemainingToBackUp);

    /**
     * Ids of media whose backup is in progress; zzt defaults this to an empty list rather than
     * null.
     */
    public abstract zzau setBackupInProgressMediaIds(com.google.common.collect.ImmutableList<String> backupInProgressMediaIds);

    public abstract GooglePhotosBackupStatus build();
}
