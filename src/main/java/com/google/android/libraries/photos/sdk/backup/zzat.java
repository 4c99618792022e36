package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosBackupDeviceFoldersIntentInfo (the backup client fills it from the backup service's answer).
 */
public abstract class zzat {
    public abstract zzat setPendingIntent(android.app.PendingIntent pendingIntent);

    public abstract zzat setInfoDetail(GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail infoDetail);

    public abstract GooglePhotosBackupDeviceFoldersIntentInfo build();
}
