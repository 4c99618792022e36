package com.miui.medialib.mediainfo;

/**
 * A media file: its path and its duration in milliseconds.
 */
public class MediaInfo {
    private final String path;
    private final long duration;

    public MediaInfo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
