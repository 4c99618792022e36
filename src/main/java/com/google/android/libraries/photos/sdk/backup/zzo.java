package com.google.android.libraries.photos.sdk.backup;

/**
 * The RestoreFromTrashResult value that its zza factory makes.
 */
final class zzo extends GooglePhotosBackupApiClient.RestoreFromTrashResult {
    private final android.database.Cursor result;

    zzo(android.database.Cursor result) {
        this.result = result;
    }

    @Override
    public android.database.Cursor result() {
        return result;
    }
}
