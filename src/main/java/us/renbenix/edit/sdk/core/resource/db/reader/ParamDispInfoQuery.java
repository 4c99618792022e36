/*
 * Reads one parameter's display info from eft_param_disp_info through the shared database from
 * DbManager. Like EftQuery, it begins, commits and closes only when no transaction was already
 * open. Every entry of values becomes a bound "column = ?" term. queryObject leads here, and
 * queryList always returns null.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParamDispInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table2.EftParamDispInfoTable;

/**
 * Builds one PGParamDispInfo from the eft_param_disp_info rows that match the given columns: effect
 * key, parameter key, colour and icon from the first row, one language entry from each row.
 */
public class ParamDispInfoQuery implements DbQuery {
    private final Context context;

    public ParamDispInfoQuery(Context context) {
        this.context = context;
    }

    @Override
    public List queryList(ContentValues params) {
        return null;
    }

    @Override
    public Object queryObject(ContentValues params) {
        return queryInfo(params);
    }

    public PGParamDispInfo queryInfo(ContentValues values) {
        if (context == null) return null;
        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }
        StringBuilder selection = new StringBuilder();
        String[] vals = new String[values.size()];
        int i = 0;
        // Example: two entries give "eft_key = ? AND param_key = ?". AND follows each term except
        // the last, found by comparing the count so far with the key count. Empty values give an
        // empty selection, which matches every row.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            selection.append(entry.getKey()).append(" = ?");
            vals[i] = String.valueOf(entry.getValue());
            i++;
            if (i < values.keySet().size()) {
                selection.append(" AND ");
            }
        }
        PGParamDispInfo info = null;
        Cursor cursor = db.query(EftParamDispInfoTable.TABLE_NAME, null, selection.toString(), vals, null, null, null);
        // No matching row leaves info null, and null is returned.
        if (cursor != null && cursor.getCount() > 0) {
            // The fixed fields are read from the first row only. The do-while then reads that same
            // row again as the first language entry.
            cursor.moveToFirst();
            info = new PGParamDispInfo();
            info.eft_key = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.EFT_KEY_COLUMN));
            info.param_key = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.PARAM_KEY_COLUMN));
            info.color = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.COLOR_COLUMN));
            info.icon = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.ICON_COLUMN));
            do {
                PGLanguageInfo langInfo = new PGLanguageInfo();
                langInfo.name = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.NAME_COLUMN));
                langInfo.desc = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.DESC_COLUMN));
                langInfo.locale = cursor.getString(cursor.getColumnIndex(EftParamDispInfoTable.LANG_COLUMN));
                // When two rows share a locale, the row read last wins.
                info.language.put(langInfo.locale, langInfo);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Only the call that began the transaction commits it and closes the database.
        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return info;
    }
}
