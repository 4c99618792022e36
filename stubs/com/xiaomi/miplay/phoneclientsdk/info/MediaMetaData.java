package com.xiaomi.miplay.phoneclientsdk.info;

/**
 * Stand-in for the media-circulation SDK's description of the media that moves to another device (title, artist,
 * duration, cover). The circulation service is not on this machine; the gallery only passes the object on.
 */
public class MediaMetaData {
    private String mTitle;
    private String mArtist;
    private long mDuration;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
