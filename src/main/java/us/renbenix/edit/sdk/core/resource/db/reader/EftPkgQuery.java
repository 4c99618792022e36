/*
 * Reads rows from the eft_pkg table that match every key/value pair of a ContentValues filter and
 * turns each row into a PGEftPkg. For each row, display info is fetched through one shared
 * EftDispInfoQuery, keyed by that row's package key. The database comes from the DbManager
 * singleton. queryList starts its own transaction only when none is active, and only in that case
 * does it commit, end the transaction and close the database. queryObject forwards to queryEftPkg.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;
import us.renbenix.edit.sdk.core.resource.db.table2.EftPkgTable;

public class EftPkgQuery implements DbQuery {

    /**
     * When this is null, queryList does no database work and returns null.
     */
    private Context context;

    public EftPkgQuery(Context context) {
        this.context = context;
    }

    @Override
    public List queryList(ContentValues queryOption) {
        // Stays null only when there is no context; otherwise the result is a list, which may be
        // empty.
        List eftPkgList = null;
        if (context != null) {
            SQLiteDatabase writableDatabase = DbManager.getInstance().getDatabase(context);
            // Only manage the transaction here when no outer one is running
            boolean inTransaction = writableDatabase.inTransaction();
            if (!inTransaction) {
                writableDatabase.beginTransaction();
            }

            // Every entry of the query option becomes a "key = ?" condition joined with AND
            StringBuilder where = new StringBuilder();
            // One bind argument per filter entry, filled in the same order the conditions are
            // appended.
            String[] selectArgs = new String[queryOption.size()];
            int i = 0;
            // For example, {type: "a", guid: "b"} gives "type = ? AND guid = ?" with the args
            // ["a", "b"].
            for (Map.Entry<String, Object> entry : queryOption.valueSet()) {
                where.append(entry.getKey()).append(" = ?");
                // String.valueOf turns a null value into the text "null", so that case is bound as
                // that string rather than as SQL NULL.
                selectArgs[i] = String.valueOf(entry.getValue());
                // The pre-increment puts " AND " between conditions but never after the last one.
                if (++i < queryOption.keySet().size()) {
                    where.append(" AND ");
                }
            }

            // Created once and reused for every row, instead of once per row.
            final EftDispInfoQuery eftDispInfoQuery = new EftDispInfoQuery(context);
            eftPkgList = new ArrayList<PGEftPkg>();
            Cursor cursor = writableDatabase.query(EftPkgTable.TABLE_NAME, null, where.toString(), selectArgs, null, null, null);
            // The count check matters because the do-while reads the first row before testing
            // moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    PGEftPkg eftPkg = new PGEftPkg();
                    eftPkg.eft_pkg_key = cursor.getString(cursor.getColumnIndex(EftPkgTable.EFT_PKG_KEY_COLUMN));
                    eftPkg.type = cursor.getString(cursor.getColumnIndex(EftPkgTable.TYPE_COLUMN));
                    eftPkg.pkg_group_key = cursor.getString(cursor.getColumnIndex(EftPkgTable.PKG_GROUP_KEY_COLUMN));
                    eftPkg.guid = cursor.getString(cursor.getColumnIndex(EftPkgTable.GUID_COLUMN));
                    eftPkg.ver_int = cursor.getInt(cursor.getColumnIndex(EftPkgTable.VER_INT_COLUMN));

                    // The filter for the nested display-info lookup holds only this row's
                    // eft_pkg_key.
                    ContentValues queryOption2 = new ContentValues();
                    queryOption2.put(EftPkgTable.EFT_PKG_KEY_COLUMN, eftPkg.eft_pkg_key);
                    eftPkg.eft_pkg_disp_info = eftDispInfoQuery.queryInfo(queryOption2);
                    eftPkgList.add(eftPkg);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            // Only the call that began the transaction commits, ends and closes it, so an outer
            // transaction keeps its database open.
            if (!inTransaction) {
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
                writableDatabase.close();
            }
        }

        return eftPkgList;
    }

    @Override
    public Object queryObject(ContentValues queryOption) {
        return queryEftPkg(queryOption);
    }

    public PGEftPkg queryEftPkg(ContentValues queryOption) {
        return null;
    }
}
