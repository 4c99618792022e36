package com.miui.gallery.model.dto;

import android.net.Uri;

/**
 * One cover of an album: the album's id, the media row shown (id, uri, file path, sha1, size) and the times
 * by which an album's covers are ordered (AlbumCoversManager.COMPARATOR).
 */
public class BaseAlbumCover {
    /** The album's id. */
    public long id;
    public String albumName;
    public long coverId;
    public Uri coverUri;
    public String coverPath;
    public String coverSha1;
    public long coverSize;
    public long dateModified;
    public long aliasSortTime;
}
