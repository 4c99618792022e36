package com.evlerio.airkan.photo;

/**
 * One file of the list that PhotoManager sends to the TV: its path, its handle (its place in the
 * list), when it was last modified, its EXIF orientation, whether it changed since it was sent, and its
 * format (1 image, 2 GIF, 3 video, 4 side-by-side 3D).
 */
public class SendoutFileInfo {
    public String filename;
    public short handle;
    public long lastModifiedTime;
    public int rotation;
    public boolean changed;
    public int format;
}
