package com.google.android.libraries.photos.sdk.backup;

/**
 * The UnfavoriteResult value that its zza factory makes.
 */
final class zzp extends GooglePhotosBackupApiClient.UnfavoriteResult {
    private final android.database.Cursor result;

    zzp(android.database.Cursor result) {
        this.result = result;
    }

    @Override
    public android.database.Cursor result() {
        return result;
    }
}
