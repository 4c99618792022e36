/*
 * Names the eft_pkg_disp_info table and its columns, and builds its create and drop SQL; each row
 * gives display text, language, icon and color for one eft_pkg_key.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftPkgDispInfoTable {

    public static final String TABLE_NAME = "eft_pkg_disp_info";

    public static final String ID_COLUMN = "eft_pkg_disp_id";

    /**
     * Declared UNIQUE, so inserting a second row with the same key fails with a constraint error,
     * unlike the non-unique keys of eft_disp_info.
     */
    public static final String EFT_PKG_KEY_COLUMN = "eft_pkg_key";

    public static final String NAME_COLUMN = "name";

    public static final String DESC_COLUMN = "desc";

    public static final String LANG_COLUMN = "lang";

    public static final String ICON_COLUMN = "icon";

    public static final String COLOR_COLUMN = "color";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_PKG_KEY_COLUMN + " TEXT UNIQUE,\n" +
            NAME_COLUMN + " TEXT,\n" +
            DESC_COLUMN + " TEXT,\n" +
            LANG_COLUMN + " TEXT,\n" +
            ICON_COLUMN + " TEXT,\n" +
            COLOR_COLUMN + " TEXT\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
