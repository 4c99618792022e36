package com.miui.gallery.cloud;

/** Kinds of the cloud table's groups (written from its callers). */
public class CloudTableUtils {
    private CloudTableUtils() {
    }

    /** Whether a group id of the cloud table names a system album (camera, screenshots...), which the server knows by it. */
    public static boolean isSystemAlbum(long groupId) {
        return CloudUtils.isSystemAlbum(groupId);
    }

    /**
     * The localGroupId that the cloud table's rows carry for a system group that has no row of its own (the
     * secret album 1000 is -1000): the negated server id.
     */
    public static long getCloudIdForGroupWithoutRecord(long serverId) {
        return -serverId;
    }
}
