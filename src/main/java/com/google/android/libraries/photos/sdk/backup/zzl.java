package com.google.android.libraries.photos.sdk.backup;

/**
 * The MoveToTrashResult value that its zza factory makes.
 */
final class zzl extends GooglePhotosBackupApiClient.MoveToTrashResult {
    private final android.database.Cursor result;

    zzl(android.database.Cursor result) {
        this.result = result;
    }

    @Override
    public android.database.Cursor result() {
        return result;
    }
}
