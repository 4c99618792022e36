/*
 * Builds a GooglePhotosBackupDeviceFoldersIntentInfo from a pending intent and an info detail.
 * build copies both fields into final locals captured by an anonymous subclass, so the built value
 * does not follow later setter calls.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosBackupDeviceFoldersIntentInfo that GooglePhotosBackupDeviceFoldersIntentInfo.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzq extends zzat {
    /**
     * Stays null until setPendingIntent is called, and build does not check it.
     */
    private android.app.PendingIntent pendingIntent;
    /**
     * Starts at UNKNOWN so that an unset detail is not null, though setInfoDetail(null) still
     * stores null.
     */
    private GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail infoDetail = GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail.UNKNOWN;

    @Override
    public zzat setPendingIntent(android.app.PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    @Override
    public zzat setInfoDetail(GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail infoDetail) {
        this.infoDetail = infoDetail;
        return this;
    }

    @Override
    public GooglePhotosBackupDeviceFoldersIntentInfo build() {
        final android.app.PendingIntent pendingIntentValue = pendingIntent;
        final GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail infoDetailValue = infoDetail;
        return new GooglePhotosBackupDeviceFoldersIntentInfo() {
            @Override
            public android.app.PendingIntent getPendingIntent() {
                return pendingIntentValue;
            }

            @Override
            public GooglePhotosBackupDeviceFoldersIntentInfo.InfoDetail getInfoDetail() {
                return infoDetailValue;
            }
        };
    }
}
