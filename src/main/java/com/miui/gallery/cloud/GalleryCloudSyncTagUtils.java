package com.miui.gallery.cloud;

import android.util.SparseArray;

/**
 * The sync tags of the gallery's cloud sync: each kind of synced data has its own tag type, and the push channel
 * knows each type under a name (the watermark that a push names, and the sync reason that analytics reports).
 */
public class GalleryCloudSyncTagUtils {
    public static final int SYNC_TAG_OWNER = 1;
    public static final int SYNC_TAG_SHARE = 2;
    public static final int SYNC_TAG_OWNER_ALBUM = 3;
    public static final int SYNC_TAG_SHARE_ALBUM = 4;
    public static final int SYNC_TAG_FACE = 5;

    private static final SparseArray<String> sPushNames = new SparseArray<>();

    static {
        sPushNames.put(SYNC_TAG_OWNER, "galleryOwnerMedia");
        sPushNames.put(SYNC_TAG_SHARE, "galleryShareMedia");
        sPushNames.put(SYNC_TAG_OWNER_ALBUM, "galleryOwnerAlbum");
        sPushNames.put(SYNC_TAG_SHARE_ALBUM, "galleryShareAlbum");
        sPushNames.put(SYNC_TAG_FACE, "galleryFace");
    }

    private GalleryCloudSyncTagUtils() {
    }

    /** The push name of a sync tag type, or null for a type that no push names. */
    public static String getPushName(int syncTagType) {
        return sPushNames.get(syncTagType);
    }
}
