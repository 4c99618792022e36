/*
 * Stores effect packages in eft_pkg and passes each package's display info to
 * PkgDispInfoTableWriter and its effect list to EftTableWriter. EftTableWriter in turn writes
 * parameters, textures and effect display info. When called at top level, one transaction covers
 * the whole tree and is committed, ended and closed at the end; nested writers see it open and
 * leave those steps here. clear empties eft_pkg, the package display table and, through
 * EftTableWriter.clear, the effect tables below.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * 特效包信息表
 *
 */
public class PkgTableWriter implements TableWriter {

    private Context context;

    public PkgTableWriter(Context context) {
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

            database.delete("eft_pkg", null, null);
            // The child clears run inside this transaction, so all the deletes commit together.
            PkgDispInfoTableWriter pkgDispInfoTableWriter = new PkgDispInfoTableWriter(context);
            pkgDispInfoTableWriter.clear();
            EftTableWriter eftTableWriter = new EftTableWriter(context);
            eftTableWriter.clear();
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // The cast is unchecked; elements that are not PGEftPkg fail only inside the loop.
        List<PGEftPkg> pkgList = (List<PGEftPkg>) obj;
        insert(pkgList);
    }

    public void insert(List<PGEftPkg> pkgList) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }

            PkgDispInfoTableWriter pkgDispInfoTableWriter = new PkgDispInfoTableWriter(context);
            EftTableWriter eftTableWriter = new EftTableWriter(context);
            for (PGEftPkg pkg : pkgList) {
                ContentValues pkgValues = new ContentValues();
                pkgValues.put("eft_pkg_key", pkg.eft_pkg_key);
                pkgValues.put("type", pkg.type);
                pkgValues.put("pkg_group_key", pkg.pkg_group_key);
                pkgValues.put("guid", pkg.guid);
                pkgValues.put("ver_int", pkg.ver_int);

                // CONFLICT_IGNORE skips an eft_pkg row that breaks a constraint without throwing,
                // and its display info and effects are still written.
                database.insertWithOnConflict("eft_pkg", null, pkgValues, SQLiteDatabase.CONFLICT_IGNORE);

                if (pkg.eft_pkg_disp_info != null) {
                    pkgDispInfoTableWriter.insert(pkg.eft_pkg_disp_info);
                }
                // eft_list is passed on without a null check and EftTableWriter.insert iterates
                // it, so every package must carry a non-null list; an empty list is fine.
                eftTableWriter.insert(pkg.eft_list);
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
        List<PGEftPkg> pkgList = (List<PGEftPkg>) obj;
        update(pkgList);
    }

    public void update(List<PGEftPkg> pkgList) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }

            // The finally ends the transaction even if a nested write throws; the success mark is
            // then skipped, so the whole package tree rolls back.
            try {
            PkgDispInfoTableWriter pkgDispInfoTableWriter = new PkgDispInfoTableWriter(context);
            EftTableWriter eftTableWriter = new EftTableWriter(context);
            for (PGEftPkg pkg : pkgList) {
                ContentValues pkgValues = new ContentValues();
                // Packages without eft_pkg_key are skipped along with their display info and
                // effects.
                if (pkg.eft_pkg_key == null) {
                    continue;
                }
                if (pkg.type != null) {
                    pkgValues.put("type", pkg.type);
                }
                if (pkg.pkg_group_key != null) {
                    pkgValues.put("pkg_group_key", pkg.pkg_group_key);
                }
                if (pkg.guid != null) {
                    pkgValues.put("guid", pkg.guid);
                }
                // Integer.MAX_VALUE marks ver_int as unset: ver_int = 3 writes 3, while ver_int =
                // Integer.MAX_VALUE leaves the stored value.
                if (Integer.MAX_VALUE != pkg.ver_int) {
                    pkgValues.put("ver_int", pkg.ver_int);
                }

                // If type, pkg_group_key and guid are null and ver_int is Integer.MAX_VALUE, the
                // values are empty and the eft_pkg row is left as it is.
                if (pkgValues.size() > 0) {
                    database.update("eft_pkg", pkgValues, "eft_pkg_key = ?", new String[]{pkg.eft_pkg_key});
                }

                if (pkg.eft_pkg_disp_info != null) {
                    // Package display info goes through update, so languages not yet stored are
                    // not added here.
                    pkgDispInfoTableWriter.update(pkg.eft_pkg_disp_info);
                }

                // Effects are updated only when the list is non-empty; a null or empty list leaves
                // them untouched.
                if (pkg.eft_list != null && pkg.eft_list.size() > 0) {
                    eftTableWriter.update(pkg.eft_list);
                }
            }

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
            }
            } finally {
            if (!isSubTransaction) {
                database.endTransaction();
                database.close();
            }
            }
        }
    }

    @Override
    public void prepare(Object obj) {
        List<PGEftPkg> pkgList = (List<PGEftPkg>) obj;
        prepare(pkgList);
    }

    public void prepare(List<PGEftPkg> pkgList) {
    }


}
