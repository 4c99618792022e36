/*
 * Writes texture packages to eft_texture_pkg and hands each package's texture items to
 * EftTextureTableWriter. Stored dir values are the effect directory from ResourcePaths joined
 * directly to the package's relative dir. Each write method joins an active transaction, or else
 * begins its own, then commits, ends it and closes the database. The texture writer is invoked
 * while that transaction is open.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.ResourcePaths;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

public class EftTexturePkgTableWriter implements TableWriter<PGTexturePkg> {

    private Context context;

    public EftTexturePkgTableWriter(Context context) {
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
        db.delete("eft_texture_pkg", null, null);
        // Clearing packages also deletes every texture row, whichever package it belongs to.
        new EftTextureTableWriter(context).clear();

        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void insert(PGTexturePkg api) {
        insertPkg(api);
    }

    public void insertPkg(PGTexturePkg pkg) {
        if (context == null) return;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        //插入数据
        String prefix = ResourcePaths.getEffectDir(context);
        ContentValues values = new ContentValues();
        values.put("eft_key", pkg.eft_key);
        values.put("dir", prefix + pkg.dir);
        values.put("rule", pkg.rule);
        db.insert("eft_texture_pkg", null, values);
        // A null item list inserts no texture rows.
        if (pkg.items != null) {
            new EftTextureTableWriter(context).insertAll(pkg.items);
        }

        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void update(PGTexturePkg api) {
        updatePkg(api);
    }

    public void updatePkg(PGTexturePkg pkg) {
        // eft_key is the row key for the update, so without it nothing is changed.
        if (context == null || pkg.eft_key == null) return;

        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }

        // The finally block ends the transaction even when an exception is thrown. If success was
        // never marked, endTransaction rolls back the work.
        try {
        //更新数据库
        ContentValues values = new ContentValues();
        // A null dir leaves the stored column unchanged.
        if (pkg.dir != null) {
            values.put("dir", ResourcePaths.getEffectDir(context) + pkg.dir);
        }
        // Integer.MAX_VALUE marks a rule that should not be changed.
        if (Integer.MAX_VALUE != pkg.rule) {
            values.put("rule", pkg.rule);
        }
        // SQLiteDatabase.update rejects empty ContentValues, so the call is skipped when no column
        // changed.
        if (values.size() > 0) {
            db.update("eft_texture_pkg", values, "eft_key = ?", new String[]{pkg.eft_key});
        }
        if (pkg.items != null) {
            // Each item is located by its own dir and name, not by this package's eft_key.
            new EftTextureTableWriter(context).updateAll(pkg.items);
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
    public void prepare(PGTexturePkg pkg) {
        removePkg(pkg);
    }

    public void removePkg(PGTexturePkg pkg) {
    }
}
