/*
 * Holds the same cover fields plus a faceRect string, passed by Java serialization.
 */
package com.miui.gallery.model;

import java.io.Serializable;

public class FaceAlbumCover implements Serializable {
    public long coverId;
    public String coverPath;
    public String coverSha1;
    public int coverSyncState;
    public String faceRect;
}
