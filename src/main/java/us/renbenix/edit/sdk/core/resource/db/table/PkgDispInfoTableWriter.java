/*
 * Stores per-language display rows for an effect package in eft_pkg_disp_info, matched by
 * eft_pkg_key and lang. insert adds one row per language and skips rows that break a constraint.
 * update rewrites only the non-null fields of rows already stored. Like the other writers, each
 * method joins a transaction already open on the thread, or else begins, commits and closes its
 * own.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * 特效包显示
 *
 */
public class PkgDispInfoTableWriter implements TableWriter {

    private Context context;

    public PkgDispInfoTableWriter(Context context) {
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
            // Removes every row for all packages.
            database.delete("eft_pkg_disp_info", null, null);
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // Throws ClassCastException unless obj is a PGEftPkgDispInfo.
        PGEftPkgDispInfo pkgDispInfo = (PGEftPkgDispInfo) obj;
        insert(pkgDispInfo);
    }

    public void insert(PGEftPkgDispInfo pkgDispInfo) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            ContentValues pkgDispValues = new ContentValues();
            pkgDispValues.put("eft_pkg_key", pkgDispInfo.eft_pkg_key);
            pkgDispValues.put("color", pkgDispInfo.color);
            pkgDispValues.put("icon", pkgDispInfo.icon);

            // One ContentValues is shared: eft_pkg_key, color and icon stay, while name, desc and
            // lang are overwritten for each entry. The language map must be non-null here, unlike
            // in update.
            for (String key : pkgDispInfo.language.keySet()) {
                PGLanguageInfo langInfo = pkgDispInfo.language.get(key);
                pkgDispValues.put("name", langInfo.name);
                pkgDispValues.put("desc", langInfo.desc);
                pkgDispValues.put("lang", langInfo.locale);
                // CONFLICT_IGNORE skips only the conflicting row without throwing, and later
                // languages are still tried.
                database.insertWithOnConflict("eft_pkg_disp_info", null, pkgDispValues, SQLiteDatabase.CONFLICT_IGNORE);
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
        PGEftPkgDispInfo pkgDispInfo = (PGEftPkgDispInfo) obj;
        update(pkgDispInfo);
    }

    public void update(PGEftPkgDispInfo pkgDispInfo) {
        // Without eft_pkg_key there is nothing to match, so the call is a no-op.
        if (context != null && pkgDispInfo.eft_pkg_key != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }

            // The finally ends the transaction even on an exception, and with no success mark
            // endTransaction rolls the updates back.
            try {
            ContentValues pkgDispValue = new ContentValues();

            if (pkgDispInfo.color != null) {
                pkgDispValue.put("color", pkgDispInfo.color);
            }

            if (pkgDispInfo.icon != null) {
                pkgDispValue.put("icon", pkgDispInfo.icon);
            }

            // A null language map is allowed. Color and icon are then collected but not written,
            // since writes happen only per language.
            if (pkgDispInfo.language != null) {
                for (String key : pkgDispInfo.language.keySet()) {
                    PGLanguageInfo langInfo = pkgDispInfo.language.get(key);

                    // Entries without a locale are skipped, since lang is part of the match.
                    if (langInfo.locale == null) {
                        continue;
                    }

                    // A fresh copy per language keeps name and desc from leaking between
                    // languages. Example: icon is set, locale A has desc and writes icon and desc;
                    // locale B has name and writes icon and name, not A's desc.
                    ContentValues langDispValue = new ContentValues(pkgDispValue);

                    if (langInfo.name != null) {
                        langDispValue.put("name", langInfo.name);
                    }

                    if (langInfo.desc != null) {
                        langDispValue.put("desc", langInfo.desc);
                    }

                    // Matches on eft_pkg_key and lang. A language that is not stored yet is not
                    // added. A language with no values to write is skipped.
                    if (langDispValue.size() == 0) {
                        continue;
                    }
                    database.update("eft_pkg_disp_info", langDispValue,
                            "eft_pkg_key = ? AND lang = ?",
                            new String[]{pkgDispInfo.eft_pkg_key, langInfo.locale});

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
        PGEftPkgDispInfo pkgDispInfo = (PGEftPkgDispInfo) obj;
        prepare(pkgDispInfo);
    }

    public void prepare(PGEftPkgDispInfo pkgDispInfo) {
    }
}
