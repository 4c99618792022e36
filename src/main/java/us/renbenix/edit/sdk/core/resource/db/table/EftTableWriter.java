/*
 * Writes effect rows into eft and hands each effect's display info, parameter map and texture
 * package to their own writers. A top-level call runs all of this inside one transaction. clear
 * empties eft and then the child tables through their writers, which see the open transaction and
 * leave commit and close to this class. insert and update walk the list in order, and a top-level
 * call then commits, ends the transaction and closes the shared connection.
 */
package us.renbenix.edit.sdk.core.resource.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

public class EftTableWriter implements TableWriter {

    private Context context;

    public EftTableWriter(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        if (context != null) {
            // The child writers below fetch the same handle from DbManager, so their work joins
            // this transaction.
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }
            database.delete("eft", null, null);

            new ParamTableWriter(context).clear();
            new EftTexturePkgTableWriter(context).clear();
            new DispInfoTableWriter(context).clear();

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }
        }
    }

    @Override
    public void insert(Object obj) {
        // The cast is unchecked; a list holding other types fails only when the loop reaches such
        // an element.
        List<PGEft> eftList = (List<PGEft>) obj;
        insert(eftList);
    }

    public void insert(List<PGEft> eftList) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }

            // These writers are built once and reused for every effect in the list.
            ParamTableWriter paramTableWriter = new ParamTableWriter(context);
            EftTexturePkgTableWriter texturePkgTableWriter = new EftTexturePkgTableWriter(context);
            DispInfoTableWriter dispInfoTableWriter = new DispInfoTableWriter(context);

            // eftList must be non-null. An empty list writes nothing, but a top-level call still
            // commits and closes.
            for (PGEft eft : eftList) {
                ContentValues eftValue = new ContentValues();
                eftValue.put("eft_key", eft.eft_key);
                eftValue.put("eft_pkg_key", eft.eft_pkg_key);
                eftValue.put("gpu_cmd", eft.gpu_cmd);
                eftValue.put("cpu_cmd", eft.cpu_cmd);
                eftValue.put("preview_cmd", eft.preview_cmd);
                eftValue.put("live_preview", eft.live_preview);
                eftValue.put("time_int", eft.time_int);

                // CONFLICT_IGNORE skips an eft row that breaks a table constraint without
                // throwing, and the effect's child rows below are still written.
                database.insertWithOnConflict("eft", null, eftValue, SQLiteDatabase.CONFLICT_IGNORE);

                // eft_disp_info must carry its own eft_key, because eft.eft_key is not copied into
                // it here.
                if (eft.eft_disp_info != null) {
                    dispInfoTableWriter.insert(eft.eft_disp_info);
                }

                if (eft.eft_param_map != null) {
                    paramTableWriter.insert(eft.eft_param_map);
                }

                if (eft.texture_pkg != null) {
                    texturePkgTableWriter.insert(eft.texture_pkg);
                }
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
        List<PGEft> eftList = (List<PGEft>) obj;
        update(eftList);
    }

    public void update(List<PGEft> eftList) {
        if (context != null) {
            SQLiteDatabase database = DbManager.getInstance().getDatabase(context);
            boolean isSubTransaction = database.inTransaction();
            if (!isSubTransaction) {
                database.beginTransaction();
            }

            // The finally block ends the transaction even when a write throws;
            // setTransactionSuccessful is then never reached, so endTransaction rolls everything
            // back.
            try {
            ParamTableWriter paramTableWriter = new ParamTableWriter(context);
            EftTexturePkgTableWriter texturePkgTableWriter = new EftTexturePkgTableWriter(context);
            DispInfoTableWriter dispInfoTableWriter = new DispInfoTableWriter(context);

            for (PGEft eft : eftList) {
                // Effects without eft_key cannot be matched and are skipped entirely, children
                // included.
                if (eft.eft_key == null) {
                    continue;
                }
                ContentValues eftValue = new ContentValues();
                if (eft.eft_pkg_key != null) {
                    eftValue.put("eft_pkg_key", eft.eft_pkg_key);
                }
                if (eft.gpu_cmd != null) {
                    eftValue.put("gpu_cmd", eft.gpu_cmd);
                }
                if (eft.cpu_cmd != null) {
                    eftValue.put("cpu_cmd", eft.cpu_cmd);
                }
                if (eft.preview_cmd != null) {
                    eftValue.put("preview_cmd", eft.preview_cmd);
                }

                // Integer.MAX_VALUE marks an int field as unset: live_preview = 0 writes 0, while
                // live_preview = Integer.MAX_VALUE leaves the stored column as it is.
                if (Integer.MAX_VALUE != eft.live_preview) {
                    eftValue.put("live_preview", eft.live_preview);
                }

                if (Integer.MAX_VALUE != eft.time_int) {
                    eftValue.put("time_int", eft.time_int);
                }

                // If every optional field is unset, the values are empty and the eft row is left
                // as it is. A missing eft_key row is not created.
                if (eftValue.size() > 0) {
                    database.update("eft", eftValue, "eft_key = ?", new String[]{eft.eft_key});
                }

                // Child data goes to the insert methods, not update, so their rows are added next
                // to whatever is already stored for this effect.
                if (eft.eft_disp_info != null) {
                    dispInfoTableWriter.insert(eft.eft_disp_info);
                }

                if (eft.eft_param_map != null) {
                    paramTableWriter.insert(eft.eft_param_map);
                }

                if (eft.texture_pkg != null) {
                    texturePkgTableWriter.insert(eft.texture_pkg);
                }
            }

            if (!isSubTransaction) {
                database.setTransactionSuccessful();
            }
            } finally {
                // Only the outermost caller ends the transaction and closes; a nested call leaves
                // both to the owner of the transaction.
                if (!isSubTransaction) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
    }

    @Override
    public void prepare(Object obj) {
        List<PGEft> eftList = (List<PGEft>) obj;
        prepare(eftList);
    }

    public void prepare(List<PGEft> eftList) {
    }

}
