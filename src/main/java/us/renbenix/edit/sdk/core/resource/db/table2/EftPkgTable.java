/*
 * Names the eft_pkg table and its columns, and builds its create and drop SQL; EftPkgQuery reads
 * these column names to fill PGEftPkg fields.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftPkgTable {

    public static final String TABLE_NAME = "eft_pkg";

    public static final String ID_COLUMN = "eft_pkg_id";

    /**
     * UNIQUE, so each package key appears on at most one row.
     */
    public static final String EFT_PKG_KEY_COLUMN = "eft_pkg_key";

    public static final String TYPE_COLUMN = "type";

    public static final String PKG_GROUP_KEY_COLUMN = "pkg_group_key";

    public static final String GUID_COLUMN = "guid";

    /**
     * INTEGER, which EftPkgQuery reads with getInt.
     */
    public static final String VER_INT_COLUMN = "ver_int";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_PKG_KEY_COLUMN + " TEXT UNIQUE,\n" +
            TYPE_COLUMN + " TEXT,\n" +
            PKG_GROUP_KEY_COLUMN + " TEXT,\n" +
            GUID_COLUMN + " TEXT,\n" +
            VER_INT_COLUMN + " INTEGER\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
