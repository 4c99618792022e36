/*
 * Loads effect parameters from eft_param rows that match every filter pair. For each row it
 * fetches display info through ParamDispInfoQuery, keyed by that row's eft_key and param_key.
 * queryList does this work and returns an empty list when nothing matches. It returns null only
 * when there is no context. The shared database comes from DbManager, and a transaction is begun
 * only if none is active. The per-row display lookups run while that transaction is still open.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

public class ParamQuery implements DbQuery {

    private Context context;

    public ParamQuery(Context context) {
        this.context = context;
    }

    @Override
    public Object queryObject(ContentValues params) {
        return queryParam(params);
    }

    public PGParam queryParam(ContentValues params) {
        return null;
    }

    @Override
    public List queryList(ContentValues params) {
        // Without a context no query runs.
        if (context == null) return null;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        //拼接查询条件
        StringBuilder selection = new StringBuilder();
        // Same selection building as the display-info reader: one "key = ?" per entry, joined by
        // AND, with each value converted by String.valueOf.
        String[] vals = new String[params.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : params.valueSet()) {
            selection.append(entry.getKey()).append(" = ?");
            vals[i] = String.valueOf(entry.getValue());
            i++;
            if (i < params.keySet().size()) {
                selection.append(" AND ");
            }
        }

        // A single lookup object is reused for every row.
        ParamDispInfoQuery dispInfoQuery = new ParamDispInfoQuery(context);

        List params4Return = new ArrayList();
        Cursor cursor = db.query("eft_param", null, selection.toString(), vals, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Starts at the first row and breaks once moveToNext reports no further row.
            for (cursor.moveToFirst(); ; ) {
                PGParam param = new PGParam();
                param.param_key = cursor.getString(cursor.getColumnIndex("param_key"));
                param.eft_gpu_cmd = cursor.getString(cursor.getColumnIndex("eft_gpu_cmd"));
                param.eft_key = cursor.getString(cursor.getColumnIndex("eft_key"));
                param.def_val = cursor.getString(cursor.getColumnIndex("def_val"));
                param.max = cursor.getString(cursor.getColumnIndex("max"));
                param.min = cursor.getString(cursor.getColumnIndex("min"));
                param.val = cursor.getString(cursor.getColumnIndex("val"));
                param.no_eft_val = cursor.getString(cursor.getColumnIndex("no_eft_val"));
                param.param_type = cursor.getString(cursor.getColumnIndex("param_type"));
                param.step = cursor.getString(cursor.getColumnIndex("step"));

                // A null or empty GPU command falls back to the effect key. For example,
                // eft_gpu_cmd "" with eft_key "blur" becomes "blur".
                if (param.eft_gpu_cmd == null || "".equals(param.eft_gpu_cmd)) param.eft_gpu_cmd = param.eft_key;

                // The display info is matched on both the effect key and the parameter key.
                ContentValues dispInfo_params = new ContentValues();
                dispInfo_params.put("eft_key", param.eft_key);
                dispInfo_params.put("param_key", param.param_key);
                param.param_disp_info = dispInfoQuery.queryInfo(dispInfo_params);

                params4Return.add(param);
                if (!cursor.moveToNext()) break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Commits and closes only a transaction this method began.
        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return params4Return;
    }
}
