/*
 * Names the eft_param table and its columns, and builds its create and drop SQL; each row ties a
 * param_key and param_type to an eft_key and a GPU command string, with integer values for the
 * default, no-effect, max, min, step and current settings.
 */
package us.renbenix.edit.sdk.core.resource.db.table2;

public class EftParamTable {

    public static final String TABLE_NAME = "eft_param";

    public static final String ID_COLUMN = "eft_param_id";

    public static final String EFT_KEY_COLUMN = "eft_key";

    /**
     * The stored column name is "eft_gpu_cmd", not "gpu_cmd" as in the eft table.
     */
    public static final String GPU_CMD_COLUMN = "eft_gpu_cmd";

    public static final String PARAM_KEY_COLUMN = "param_key";

    public static final String PARAM_TYPE_COLUMN = "param_type";

    public static final String DEF_VAL_COLUMN = "def_val";

    public static final String NO_EFT_VAL_COLUMN = "no_eft_val";

    public static final String MAX_COLUMN = "max";

    public static final String MIN_COLUMN = "min";

    public static final String STEP_COLUMN = "step";

    public static final String VAL_COLUMN = "val";

    /**
     * All six value columns are declared INTEGER, so non-integer values are not kept as their own
     * column type.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            EFT_KEY_COLUMN + " TEXT,\n" +
            GPU_CMD_COLUMN + " TEXT,\n" +
            PARAM_KEY_COLUMN + " TEXT,\n" +
            PARAM_TYPE_COLUMN + " TEXT,\n" +
            DEF_VAL_COLUMN + " INTEGER,\n" +
            NO_EFT_VAL_COLUMN + " INTEGER,\n" +
            MAX_COLUMN + " INTEGER,\n" +
            MIN_COLUMN + " INTEGER,\n" +
            STEP_COLUMN + " INTEGER,\n" +
            VAL_COLUMN + " INTEGER\n" +
            ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
