/*
 * Names the eft_texture_pkg table, whose rows pair an eft_key with a dir string and an integer
 * rule, and builds its create and drop SQL.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftTexturePkgTable {

    public static final String TABLE_NAME = "eft_texture_pkg";

    public static final String ID_COLUMN = "eft_texture_pkg_id";

    /**
     * Not unique, so one key may have several texture package rows.
     */
    public static final String EFT_KEY_COLUMN = "eft_key";

    public static final String DIR_COLUMN = "dir";

    public static final String RULE_COLUMN = "rule";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_KEY_COLUMN + " TEXT,\n" +
            DIR_COLUMN + " TEXT,\n" +
            RULE_COLUMN + " INTEGER\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
