/*
 * Stores effect parameters in eft_param, one row per map value, and passes each parameter's
 * display info to ParamDispInfoTableWriter. A transaction is opened only when the thread has none,
 * so calls from EftTableWriter join its transaction. A top-level call commits, ends and closes the
 * shared connection. clear empties eft_param and then the parameter display table within the same
 * transaction.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * Param存储类
 *
 */
public class ParamTableWriter implements TableWriter {

    private Context context;

    public ParamTableWriter(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        if (context != null) {

            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            database.delete("eft_param", null, null);
            // The child writer sees the open transaction, so both deletes commit or roll back
            // together.
            ParamDispInfoTableWriter paramDispInfoTableWriter = new ParamDispInfoTableWriter(context);
            paramDispInfoTableWriter.clear();
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // The cast is unchecked; values of another type fail with ClassCastException only inside
        // the loop.
        Map<String, PGParam> paramMap = (Map<String, PGParam>) obj;
        insert(paramMap);
    }

    public void insert(Map<String, PGParam> paramMap) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            ParamDispInfoTableWriter paramDispInfoTableWriter = new ParamDispInfoTableWriter(context);
            // Map keys are not stored; each row takes eft_key and param_key from the PGParam
            // itself. paramMap must be non-null.
            for (String key : paramMap.keySet()) {
                PGParam param = paramMap.get(key);
                ContentValues paramValue = new ContentValues();
                paramValue.put("eft_key", param.eft_key);
                paramValue.put("eft_gpu_cmd", param.eft_gpu_cmd);
                paramValue.put("param_key", param.param_key);
                paramValue.put("param_type", param.param_type);
                paramValue.put("def_val", param.def_val);
                paramValue.put("no_eft_val", param.no_eft_val);
                paramValue.put("max", param.max);
                paramValue.put("min", param.min);
                paramValue.put("step", param.step);
                paramValue.put("val", param.val);

                // With a plain insert, a row that breaks a constraint is not added and no
                // exception is thrown, and the display info below is still written.
                database.insert("eft_param", null, paramValue);

                if (param.param_disp_info != null) {
                    // The display info gets the parameter's eft_key so its rows can be matched to
                    // this parameter; this changes the model object passed in.
                    param.param_disp_info.eft_key = param.eft_key;
                    paramDispInfoTableWriter.insert(param.param_disp_info);
                }
            }

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void update(Object obj) {
        Map<String, PGParam> paramMap = (Map<String, PGParam>) obj;
        update(paramMap);
    }

    public void update(Map<String, PGParam> paramMap) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            // The finally ends the transaction even if an update throws, and without the success
            // mark the work rolls back.
            try {
            ParamDispInfoTableWriter paramDispInfoTableWriter = new ParamDispInfoTableWriter(context);
            for (String key : paramMap.keySet()) {
                PGParam param = paramMap.get(key);
                // Both keys form the match for the row, so a parameter missing either is skipped
                // along with its display info.
                if (param.eft_key == null || param.param_key == null) {
                    continue;
                }
                ContentValues paramValue = new ContentValues();
                // Each field is written only when non-null, so a partial PGParam changes just the
                // columns it sets: a param with only val set writes val alone.
                if (param.param_type != null) {
                    paramValue.put("param_type", param.param_type);
                }
                if (param.eft_gpu_cmd != null) {
                    paramValue.put("eft_gpu_cmd", param.eft_gpu_cmd);
                }
                if (param.def_val != null) {
                    paramValue.put("def_val", param.def_val);
                }
                if (param.no_eft_val != null) {
                    paramValue.put("no_eft_val", param.no_eft_val);
                }
                if (param.max != null) {
                    paramValue.put("max", param.max);
                }
                if (param.min != null) {
                    paramValue.put("min", param.min);
                }
                if (param.step != null) {
                    paramValue.put("step", param.step);
                }
                if (param.val != null) {
                    paramValue.put("val", param.val);
                }


                // A param with every optional field null gives empty values, so its row update
                // is skipped.
                if (paramValue.size() > 0) {
                    database.update("eft_param", paramValue, "eft_key = ? AND param_key = ?", new String[]{param.eft_key, param.param_key});
                }

                // Unlike insert, this does not copy eft_key, so the display info must carry its
                // own eft_key and param_key or ParamDispInfoTableWriter.update does nothing.
                if (param.param_disp_info != null) {
                    paramDispInfoTableWriter.update(param.param_disp_info);
                }
            }

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
            }
            } finally {
                // Only the outermost call ends the transaction and closes.
                if (!isSubTransaction) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    @Override
    public void prepare(Object obj) {
        Map<String, PGParam> paramMap = (Map<String, PGParam>) obj;
        prepare(paramMap);
    }

    public void prepare(Map<String, PGParam> paramMap) {
    }

}
