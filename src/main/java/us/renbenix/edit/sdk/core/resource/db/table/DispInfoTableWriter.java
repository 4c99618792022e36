/*
 * Writes per-language display rows for one effect into eft_disp_info, each row holding name, desc
 * and lang plus the shared color and icon. Each method opens a transaction only when none is
 * active on the thread. Inside a caller's transaction it only does the work, and the caller
 * commits and closes. At top level it commits, ends and then closes the shared connection, which
 * DbManager reopens on the next call.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * 显示信息表存储类
 *
 */
public class DispInfoTableWriter implements TableWriter {

    /**
     * A null context turns clear, insert and update into no-ops.
     */
    private Context context;

    public DispInfoTableWriter(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            // True when a parent writer such as EftTableWriter already began a transaction; then
            // this method must not end or close it, or the parent's remaining writes and its
            // commit would hit a closed database.
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            // A null where clause deletes every row.
            database.delete("eft_disp_info", null, null);
            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // Throws ClassCastException unless obj is a PGEftDispInfo.
        PGEftDispInfo dispInfo = (PGEftDispInfo) obj;
        insert(dispInfo);
    }

    public void insert(PGEftDispInfo dispInfo) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            ContentValues eftDispInfoValues = new ContentValues();
            eftDispInfoValues.put("eft_key", dispInfo.eft_key);
            eftDispInfoValues.put("color", dispInfo.color);
            eftDispInfoValues.put("icon", dispInfo.icon);
            // One row per language entry, all built from the same ContentValues: eft_key, color
            // and icon stay, while name, desc and lang are overwritten on each pass. A map with
            // entries for two locales gives two rows with the same eft_key. The language map must
            // be non-null; map keys are not stored, only langInfo.locale.
            for (String key : dispInfo.language.keySet()) {
                PGLanguageInfo langInfo = dispInfo.language.get(key);
                eftDispInfoValues.put("name", langInfo.name);
                eftDispInfoValues.put("desc", langInfo.desc);
                eftDispInfoValues.put("lang", langInfo.locale);
                database.insert("eft_disp_info", null, eftDispInfoValues);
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
        PGEftDispInfo dispInfo = (PGEftDispInfo) obj;
        update(dispInfo);
    }

    public void update(PGEftDispInfo dispInfo) {
        // Without eft_key there is nothing to match, so the call does nothing.
        if (context != null && dispInfo.eft_key != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            ContentValues eftDispInfoValue = new ContentValues();
            if (dispInfo.color != null) {
                eftDispInfoValue.put("color", dispInfo.color);
            }

            if (dispInfo.icon != null) {
                eftDispInfoValue.put("icon", dispInfo.icon);
            }

            for (String key : dispInfo.language.keySet()) {
                PGLanguageInfo langInfo = dispInfo.language.get(key);

                if (langInfo.locale == null) {
                    continue;
                }

                // The ContentValues is reused across languages, and clearing name and desc here
                // stops one language's text from being written into the next. Example: locale A
                // has name "X", then locale B has only desc; B's row gets desc plus color and
                // icon, not "X".
                eftDispInfoValue.remove("name");
                eftDispInfoValue.remove("desc");

                if (langInfo.name != null) {
                    eftDispInfoValue.put("name", langInfo.name);
                }

                if (langInfo.desc != null) {
                    eftDispInfoValue.put("desc", langInfo.desc);
                }

                // If no row matches eft_key and lang, nothing is written, because update never
                // adds a language. A language with no values to write is skipped.
                if (eftDispInfoValue.size() == 0) {
                    continue;
                }
                database.update("eft_disp_info", eftDispInfoValue,
                        "eft_key = ? AND lang = ?", new String[]{dispInfo.eft_key, langInfo.locale});

            }

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void prepare(Object obj) {
        PGEftDispInfo dispInfo = (PGEftDispInfo) obj;
        prepare(dispInfo);
    }

    public void prepare(PGEftDispInfo dispInfo) {
    }

}
