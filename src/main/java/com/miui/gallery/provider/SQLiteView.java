package com.miui.gallery.provider;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The views of gallery.db that the code reads: extended_cloud (each cloud row with its favorite state) and
 * extended_faceImage (each face of peopleFace with the cloud image that it lies in and that image's
 * values). A schema step creates a view as its definition stood at that step's version; both views have
 * kept the one definition below since version 5, the first one that the schema steps name.
 */
public final class SQLiteView {
    static final int FIRST_VERSION = 5;
    static final int LATEST_VERSION = 6;

    private static final String EXTENDED_CLOUD = "SELECT cloud.*,"
            + " IFNULL(favorites.isFavorite, 0) AS isFavorite"
            + " FROM cloud LEFT JOIN favorites ON favorites.cloud_id = cloud._id";

    private static final String EXTENDED_FACE_IMAGE = "SELECT peopleFace.*,"
            + " cloud._id AS cloud_id, cloud.serverId AS photo_server_id, cloud.mimeType AS mimeType,"
            + " cloud.size AS size, cloud.exifOrientation AS exifOrientation, cloud.fileName AS fileName,"
            + " cloud.localFile AS localFile, cloud.thumbnailFile AS thumbnailFile,"
            + " cloud.microthumbfile AS microthumbfile, cloud.dateTaken AS dateTaken"
            + " FROM peopleFace JOIN faceToImages ON faceToImages.faceId = peopleFace.serverId"
            + " JOIN cloud ON cloud.serverId = faceToImages.imageServerId";

    private final String mName;
    private final String mDefinition;

    private SQLiteView(String name, String definition) {
        mName = name;
        mDefinition = definition;
    }

    public static SQLiteView of(String name) {
        switch (name) {
            case "extended_cloud":
                return new SQLiteView(name, EXTENDED_CLOUD);
            case "extended_faceImage":
                return new SQLiteView(name, EXTENDED_FACE_IMAGE);
            default:
                throw new IllegalArgumentException("No view " + name);
        }
    }

    public String getName() {
        return mName;
    }

    /** Creates the view as it stood at that schema version, in place of the one there. */
    public void createByVersion(SupportSQLiteDatabase db, int version) {
        if (version < FIRST_VERSION || version > LATEST_VERSION) {
            throw new IllegalArgumentException("No definition of " + mName + " for version " + version);
        }
        db.execSQL("DROP VIEW IF EXISTS " + mName);
        db.execSQL("CREATE VIEW " + mName + " AS " + mDefinition);
    }

    /** Creates the latest view; with dropFirst in place of the one there, else only where there is none. */
    public void createLatest(SupportSQLiteDatabase db, boolean dropFirst) {
        if (dropFirst) {
            createByVersion(db, LATEST_VERSION);
        } else {
            db.execSQL("CREATE VIEW IF NOT EXISTS " + mName + " AS " + mDefinition);
        }
    }
}
