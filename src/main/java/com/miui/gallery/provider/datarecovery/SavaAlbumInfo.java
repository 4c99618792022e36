/*
 * Holds one album's local path, name and attributes. Gson serializes these public fields into the
 * album snapshot and reads them back during recovery.
 */
package com.miui.gallery.provider.datarecovery;

public class SavaAlbumInfo {
    public String mLocalPath;
    public String mName;
    public long mAttributes;

    public SavaAlbumInfo(String localPath, String name, long attributes) {
        mLocalPath = localPath;
        mName = name;
        mAttributes = attributes;
    }
    public String getLocalPath() {
        return  mLocalPath;
    }
    public String getName() {
        return  mName;
    }
    public long getAttributes() {
        return  mAttributes;
    }
}
