package com.miui.gallery.provider.peoplecover;

/**
 * Pairs a media id with its server status string; both are public fields that are also returned by
 * getters.
 */
public class HiddenMedia {
    public Long mediaId;
    public String serverStatus;

    public HiddenMedia(Long mediaId, String serverStatus) {
        this.mediaId = mediaId;
        this.serverStatus = serverStatus;
    }

    public Long getMediaId() {
        return mediaId;
    }

    public String getServerStatus() {
        return serverStatus;
    }
}
