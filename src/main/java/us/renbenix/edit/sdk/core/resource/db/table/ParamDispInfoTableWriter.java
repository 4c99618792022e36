/*
 * Stores per-language display rows for one effect parameter in eft_param_disp_info, keyed by
 * eft_key, param_key and lang. insert writes one row per language entry. update changes only rows
 * already stored, one language at a time, and writes only the fields that are non-null. Both join
 * a transaction already open on the thread; otherwise they run and commit their own and then close
 * the shared connection.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParamDispInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * 参数信息显示类
 *
 */
public class ParamDispInfoTableWriter implements TableWriter {

    private Context context;

    public ParamDispInfoTableWriter(Context context) {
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
            database.delete("eft_param_disp_info", null, null);
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // Throws ClassCastException unless obj is a PGParamDispInfo.
        PGParamDispInfo paramDispInfo = (PGParamDispInfo) obj;
        insert(paramDispInfo);
    }

    public void insert(PGParamDispInfo paramDispInfo) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            ContentValues paramDispValue = new ContentValues();
            // eft_key comes from the caller; ParamTableWriter.insert sets it from the owning
            // parameter before calling here.
            paramDispValue.put("eft_key", paramDispInfo.eft_key);
            paramDispValue.put("param_key", paramDispInfo.param_key);
            paramDispValue.put("color", paramDispInfo.color);
            paramDispValue.put("icon", paramDispInfo.icon);

            // The shared values carry eft_key, param_key, color and icon into every row, while
            // name, desc and lang are replaced for each entry. Two locales give two rows that
            // differ only in their text and lang.
            for (String key : paramDispInfo.language.keySet()) {
                PGLanguageInfo langInfo = paramDispInfo.language.get(key);
                paramDispValue.put("name", langInfo.name);
                paramDispValue.put("desc", langInfo.desc);
                paramDispValue.put("lang", langInfo.locale);
                database.insert("eft_param_disp_info", null, paramDispValue);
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
        PGParamDispInfo paramDispInfo = (PGParamDispInfo) obj;
        update(paramDispInfo);
    }

    public void update(PGParamDispInfo paramDispInfo) {
        // Both keys are needed for the match, so if either is null the whole call is a no-op.
        if (context != null && paramDispInfo.eft_key != null && paramDispInfo.param_key != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            // The finally ends the transaction even on an exception, and without the success mark
            // the work rolls back.
            try {
            ContentValues paramDispValue = new ContentValues();
            if (paramDispInfo.color != null) {
                paramDispValue.put("color", paramDispInfo.color);
            }

            if (paramDispInfo.icon != null) {
                paramDispValue.put("icon", paramDispInfo.icon);
            }

            for (String key : paramDispInfo.language.keySet()) {
                PGLanguageInfo langInfo = paramDispInfo.language.get(key);

                // Entries without a locale are ignored, since lang is part of the match.
                if (langInfo.locale != null) {
                    // Each language starts from a fresh copy holding only color and icon, so name
                    // or desc from one language never leaks into the next. Example: color is set,
                    // locale A has a name only and writes color and name; locale B has neither and
                    // writes color only.
                    ContentValues langValue = new ContentValues(paramDispValue);

                    if (langInfo.name != null) {
                        langValue.put("name", langInfo.name);
                    }

                    if (langInfo.desc != null) {
                        langValue.put("desc", langInfo.desc);
                    }

                    // A missing language row is not created. A language with no values to write
                    // is skipped.
                    if (langValue.size() == 0) {
                        continue;
                    }
                    database.update("eft_param_disp_info", langValue,
                            "eft_key = ? AND param_key = ? AND lang = ?",
                            new String[]{paramDispInfo.eft_key, paramDispInfo.param_key, langInfo.locale});

                }

            }
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
            }
            } finally {
                // Only the outermost call ends the transaction and closes; nested calls leave that
                // to the owner.
                if (!isSubTransaction) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    @Override
    public void prepare(Object obj) {
        PGParamDispInfo paramDispInfo = (PGParamDispInfo) obj;
        prepare(paramDispInfo);
    }

    public void prepare(PGParamDispInfo paramDispInfo) {
    }

}
