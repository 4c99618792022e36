/*
 * Pairs a query's result cursor with its sync token and returns both unchanged from the accessors.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The QueryMediaResult value that its zza factory makes.
 */
final class zzm extends GooglePhotosBackupApiClient.QueryMediaResult {
    private final android.database.Cursor result;
    private final byte[] syncToken;

    zzm(android.database.Cursor result, byte[] syncToken) {
        this.result = result;
        this.syncToken = syncToken;
    }

    @Override
    public android.database.Cursor result() {
        return result;
    }

    @Override
    public byte[] syncToken() {
        // Returns the same array it was given, so changing that array also changes this result.
        return syncToken;
    }
}
