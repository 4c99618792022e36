/*
 * Holds what is needed to share one media item: display and original paths, a secret flag, pixel
 * size, duration and MIME type, all filled by the constructor and read through getters.
 */
package com.miui.gallery.dao;

public class ShareItem {
    /**
     * The fields are public, so code can change them directly, bypassing the getters.
     */
    public String bestDisplayPath;
    public int height;
    public boolean isSecret;
    public String mimeType;
    public String originPath;
    public long duration;
    public int width;

    /**
     * The parameter order differs from the field order: width and height come before duration and
     * the MIME type, so positional calls must follow this signature.
     */
    public ShareItem(String bestPath, String originPath, boolean isSecret,int width,int height,long duration,String mimType) {
        this.bestDisplayPath = bestPath;
        this.originPath = originPath;
        this.isSecret = isSecret;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.mimeType = mimType;
    }

    public String getBestDisplayPath() {
        return this.bestDisplayPath;
    }

    public String getOriginPath() {
        return this.originPath;
    }

    public boolean getIsSecret() {
        return this.isSecret;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getMimeType() {
        return this.mimeType;
    }

}
