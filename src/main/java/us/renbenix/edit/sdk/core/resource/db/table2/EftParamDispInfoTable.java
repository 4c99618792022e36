/*
 * Names the eft_param_disp_info table and its columns, and builds its create and drop SQL; each
 * row holds display text, language, icon and color for one parameter of one eft_key.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftParamDispInfoTable {

    public static final String TABLE_NAME = "eft_param_disp_info";

    public static final String ID_COLUMN = "eft_param_disp_id";

    public static final String EFT_KEY_COLUMN = "eft_key";

    /**
     * A row is identified by eft_key together with param_key; neither column is unique, so
     * duplicates are not rejected.
     */
    public static final String PARAM_KEY_COLUMN = "param_key";

    public static final String NAME_COLUMN = "name";

    public static final String DESC_COLUMN = "desc";

    public static final String LANG_COLUMN = "lang";

    public static final String ICON_COLUMN = "icon";

    public static final String COLOR_COLUMN = "color";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_KEY_COLUMN + " TEXT,\n" +
            PARAM_KEY_COLUMN + " TEXT,\n" +
            NAME_COLUMN + " TEXT,\n" +
            DESC_COLUMN + " TEXT,\n" +
            LANG_COLUMN + " TEXT,\n" +
            ICON_COLUMN + " TEXT,\n" +
            COLOR_COLUMN + " TEXT\n" +
            ")";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
