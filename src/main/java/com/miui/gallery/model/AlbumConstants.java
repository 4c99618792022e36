package com.miui.gallery.model;

/**
 * Constants of the album table that the cloud manager's album tasks read.
 */
public final class AlbumConstants {
    /**
     * The album table's own columns (no joined or computed ones). DeleteAlbum reads the server id at index 8 to
     * tell a system album.
     */
    public static final String[] DB_REAL_PROJECTION = {
            "_id", "name", "localPath", "attributes", "localFlag", "serverStatus", "serverTag", "coverId",
            "serverId", "dateModified", "dateTaken", "sortBy", "extra", "editedColumns"
    };

    private AlbumConstants() {
    }
}
