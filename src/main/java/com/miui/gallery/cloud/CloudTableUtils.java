package com.miui.gallery.cloud;

/** Kinds of the cloud table's groups (written from its callers). */
public class CloudTableUtils {
    private CloudTableUtils() {
    }

    /** Whether a group id of the cloud table names a system album (camera, screenshots...), which the server knows by it. */
    public static boolean isSystemAlbum(long groupId) {
        return CloudUtils.isSystemAlbum(groupId);
    }
}
