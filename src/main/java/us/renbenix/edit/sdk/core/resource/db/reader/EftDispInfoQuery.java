/*
 * Reads rows from eft_pkg_disp_info whose columns equal every key/value pair in the given
 * ContentValues and folds them into one PGEftPkgDispInfo. The package key, color and icon come
 * from the first matching row, and every matching row adds one PGLanguageInfo to the language map,
 * keyed by its lang column. The database comes from DbManager, and a transaction is opened only
 * when none is already active, so a caller's transaction stays in control.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

public class EftDispInfoQuery implements DbQuery {

    private Context context;

    public EftDispInfoQuery(Context context) {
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

    public PGEftPkgDispInfo queryInfo(ContentValues values) {
        // Without a context the database is never touched.
        if (context == null) return null;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        // Only a method that began the transaction itself commits, ends it and closes the
        // database.
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        //拼接查询条件
        StringBuilder selection = new StringBuilder();
        // The array is sized to the number of filter entries, so each "?" gets exactly one
        // argument.
        String[] vals = new String[values.size()];
        int i = 0;
        // Builds the WHERE text in valueSet order. For example, {eft_pkg_key: "a", lang: "en"}
        // gives "eft_pkg_key = ? AND lang = ?" with arguments ["a", "en"]. An empty ContentValues
        // leaves the selection empty, so no filter is applied.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            selection.append(entry.getKey()).append(" = ?");
            vals[i] = String.valueOf(entry.getValue());
            i++;
            // " AND " goes only between terms, never after the last one.
            if (i < values.keySet().size()) {
                selection.append(" AND ");
            }
        }

        PGEftPkgDispInfo info = null;
        Cursor cursor = db.query("eft_pkg_disp_info", null, selection.toString(), vals, null, null, null);
        // When nothing matches, info stays null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new PGEftPkgDispInfo();
            // These package-level fields are taken from the first row only.
            info.eft_pkg_key = cursor.getString(cursor.getColumnIndex("eft_pkg_key"));
            info.color = cursor.getString(cursor.getColumnIndex("color"));
            info.icon = cursor.getString(cursor.getColumnIndex("icon"));
            while (true) {
                PGLanguageInfo langInfo = new PGLanguageInfo();
                langInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                langInfo.desc = cursor.getString(cursor.getColumnIndex("desc"));
                langInfo.locale = cursor.getString(cursor.getColumnIndex("lang"));
                info.language.put(langInfo.locale, langInfo);

                // Stops after the last row.
                if (!cursor.moveToNext()) break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return info;
    }
}
