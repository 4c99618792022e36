package com.google.android.libraries.photos.sdk.backup;

/** A device folder (album) whose backup settings Photos is asked to open: its name and media bucket id. */
public interface GooglePhotosDeviceFolderInfo {
    String getAlias();

    String getBucketId();
}
