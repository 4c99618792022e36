package com.lanlaza.kminternal.kinemaster.mediainfo;

/**
 * Receives luma-only (Y plane) thumbnails of a clip one by one, with their index, the total count and
 * their time in ms.
 */
public interface YOnlyThumbnailListener {
    void processThumbnail(byte[] data, int index, int totalCount, int timestamp);
}
