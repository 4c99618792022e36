/*
 * Writes PGTexture rows to eft_texture from raw lists whose elements are cast to PGTexture. A row
 * is identified by its prefixed package dir together with its name. Rows are inserted with the
 * effect-directory prefix that updateAll adds again when matching. Each write joins an active
 * transaction, or else begins, commits and ends its own and then closes the database.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.resource.ResourcePaths;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

public class EftTextureTableWriter implements TableWriter<List> {

    private final Context context;

    public EftTextureTableWriter(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        // Without a context nothing is cleared.
        if (context == null) return;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        //清空数据
        db.delete("eft_texture", null, null);

        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void insert(List texs) {
        insertAll(texs);
    }

    public void insertAll(List texs) {
        // Without a context nothing is written; the list itself must not be null.
        if (context == null) return;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        //插入数据
        String prefix = ResourcePaths.getEffectDir(context);
        for (Iterator it = texs.iterator(); it.hasNext(); ) {
            // Every element must be a PGTexture.
            PGTexture item = (PGTexture) it.next();

            ContentValues values = new ContentValues();
            // Storing the prefixed dir keeps it equal to the value updateAll builds for its WHERE
            // clause.
            values.put("eft_texture_pkg_dir", prefix + item.eft_texture_pkg_dir);
            values.put("texture_index", item.index);
            values.put("name", item.name);
            values.put("type", item.type);
            db.insert("eft_texture", null, values);
        }

        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void update(List texs) {
        updateAll(texs);
    }

    public void updateAll(List texs) {
        // Without a context nothing is updated.
        if (context == null) return;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        // An exception partway through the loop rolls back the earlier updates of a transaction
        // this call began, because success is marked only after the loop.
        try {
        //更新数据
        for (Iterator it = texs.iterator(); it.hasNext(); ) {
            PGTexture item = (PGTexture) it.next();
            // A row cannot be located without both the dir and the name, so such items are
            // skipped.
            if (item.name == null || item.eft_texture_pkg_dir == null) continue;

            ContentValues values = new ContentValues();
            // Integer.MAX_VALUE means "leave unchanged". For example, index 3 with type MAX_VALUE
            // updates only texture_index.
            if (Integer.MAX_VALUE != item.index) {
                values.put("texture_index", item.index);
            }
            if (Integer.MAX_VALUE != item.type) {
                values.put("type", item.type);
            }
            // Skips items with nothing to change, since an update with empty ContentValues is
            // rejected.
            if (values.size() == 0) continue;
            // Updates every row whose prefixed dir and name both match.
            db.update("eft_texture", values, "eft_texture_pkg_dir = ? AND name = ?",
                    new String[]{ResourcePaths.getEffectDir(context) + item.eft_texture_pkg_dir, item.name});
        }

        if (!inTransaction) {
            db.setTransactionSuccessful();
        }
        } finally {
            if (!inTransaction) {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public void prepare(List param) {
        removeAll(param);
    }

    public void removeAll(List param) {
        //do nothing
    }
}
