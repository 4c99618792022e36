package com.google.android.libraries.photos.sdk.backup;

/**
 * The FavoriteResult value that its zza factory makes.
 */
final class zzk extends GooglePhotosBackupApiClient.FavoriteResult {
    private final android.database.Cursor result;

    zzk(android.database.Cursor result) {
        this.result = result;
    }

    @Override
    public android.database.Cursor result() {
        return result;
    }
}
