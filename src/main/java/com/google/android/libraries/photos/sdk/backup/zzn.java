/*
 * Pairs a Guava ImmutableList of strings with a sync token and returns each exactly as given.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The QueryPermanentDeletedMediaResult value that its zza factory makes.
 */
final class zzn extends GooglePhotosBackupApiClient.QueryPermanentDeletedMediaResult {
    private final com.google.common.collect.ImmutableList<String> result;
    private final byte[] syncToken;

    zzn(com.google.common.collect.ImmutableList<String> result, byte[] syncToken) {
        this.result = result;
        this.syncToken = syncToken;
    }

    @Override
    public com.google.common.collect.ImmutableList<String> result() {
        return result;
    }

    @Override
    public byte[] syncToken() {
        // Not copied, so the caller and this result share one byte array, unlike the immutable
        // list.
        return syncToken;
    }
}
