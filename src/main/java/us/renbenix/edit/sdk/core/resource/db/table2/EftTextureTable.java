/*
 * Names the eft_texture table and its columns, and builds its create and drop SQL; each row holds
 * a texture index, name and integer type under an eft_texture_pkg_dir value.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftTextureTable {

    public static final String TABLE_NAME = "eft_texture";

    public static final String ID_COLUMN = "eft_texture_id";

    /**
     * Rows carry no eft_key; they are grouped only by this directory text.
     */
    public static final String EFT_TEXTURE_PKG_DIR_COLUMN = "eft_texture_pkg_dir";

    /**
     * An INTEGER that orders textures within the same directory value.
     */
    public static final String TEXTURE_INDEX_COLUMN = "texture_index";

    public static final String NAME_COLUMN = "name";

    public static final String TYPE_COLUMN = "type";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_TEXTURE_PKG_DIR_COLUMN + " TEXT,\n" +
            TEXTURE_INDEX_COLUMN + " INTEGER,\n" +
            NAME_COLUMN + " TEXT,\n" +
            TYPE_COLUMN + " INTEGER\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
