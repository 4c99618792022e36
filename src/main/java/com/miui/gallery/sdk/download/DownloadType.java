package com.miui.gallery.sdk.download;

/** What a cloud download fetches: the micro thumbnail, the thumbnail or the original, singly or in batch. */
public enum DownloadType {
    MICRO,
    MICRO_BATCH,
    THUMBNAIL,
    THUMBNAIL_BATCH,
    ORIGIN,
    ORIGIN_FORCE,
    ORIGIN_BATCH
}
