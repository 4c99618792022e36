/*
 * Names the eft_disp_info table and its columns, and builds the SQL to create and drop it; each
 * row holds name, desc, lang, icon and color text for an eft_key.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftDispInfoTable {

    public static final String TABLE_NAME = "eft_disp_info";

    public static final String ID_COLUMN = "eft_disp_id";

    /**
     * Not UNIQUE, so several rows may share one key, such as the same key with different lang
     * values.
     */
    public static final String EFT_KEY_COLUMN = "eft_key";

    public static final String NAME_COLUMN = "name";

    public static final String DESC_COLUMN = "desc";

    public static final String LANG_COLUMN = "lang";

    public static final String ICON_COLUMN = "icon";

    public static final String COLOR_COLUMN = "color";

    /**
     * IF NOT EXISTS makes running this again harmless once the table exists.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_KEY_COLUMN + " TEXT,\n" +
            NAME_COLUMN + " TEXT,\n" +
            DESC_COLUMN + " TEXT,\n" +
            LANG_COLUMN + " TEXT,\n" +
            ICON_COLUMN + " TEXT,\n" +
            COLOR_COLUMN + " TEXT\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
