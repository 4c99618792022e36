/*
 * Names the eft table and its columns, and builds its create and drop SQL; each row holds one
 * effect's preview, GPU and CPU command strings plus live_preview and time_int integers.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftTable {

    public static final String TABLE_NAME = "eft";

    public static final String ID_COLUMN = "eft_id";

    /**
     * UNIQUE, so each effect key has exactly one row.
     */
    public static final String EFT_KEY_COLUMN = "eft_key";

    /**
     * Not unique, so many effects may point to the same package key.
     */
    public static final String EFT_PKG_KEY_COLUMN = "eft_pkg_key";

    public static final String PREVIEW_CMD_COLUMN = "preview_cmd";

    public static final String GPU_CMD_COLUMN = "gpu_cmd";

    public static final String CPU_CMD_COLUMN = "cpu_cmd";

    public static final String LIVE_PREVIEW_COLUMN = "live_preview";

    public static final String TIME_INT_COLUMN = "time_int";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_KEY_COLUMN + " TEXT UNIQUE,\n" +
            EFT_PKG_KEY_COLUMN + " TEXT,\n" +
            PREVIEW_CMD_COLUMN + " TEXT,\n" +
            GPU_CMD_COLUMN + " TEXT,\n" +
            CPU_CMD_COLUMN + " TEXT,\n" +
            LIVE_PREVIEW_COLUMN + " INTEGER,\n" +
            TIME_INT_COLUMN + " INTEGER\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
