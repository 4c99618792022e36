/*
 * Builds PGEft objects from matching eft rows, all read through one database handle from
 * DbManager. queryList begins a transaction only when the caller holds none, and only then
 * commits, ends it and closes the database, so a call inside an outer transaction leaves both to
 * the caller. For each eft row, its eft_key alone filters three lookups: display info, parameters
 * (through ParamQuery) and the texture package. The private helpers share the static query builder
 * at the end.
 */
package us.renbenix.edit.sdk.core.resource.db.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGLanguageInfo;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.PGTexture;
import us.renbenix.edit.sdk.core.model.PGTexturePkg;
import us.renbenix.edit.sdk.core.resource.db.DbManager;

/**
 * Reads eft rows that match equality filters, each with its display info (one row per language), its
 * parameters keyed by param_key, and its texture package with the textures in it.
 */
public class EftQuery implements DbQuery {
    private Context context;

    public EftQuery(Context context) {
        this.context = context;
    }

    @Override
    public Object queryObject(ContentValues params) {
        return queryEft(params);
    }

    /** The first matching effect, or null. */
    public PGEft queryEft(ContentValues params) {
        List<PGEft> list = queryList(params);
        // queryList gives null only when context is null; an empty list also turns into null here.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<PGEft> queryList(ContentValues params) {
        if (context == null) return null;
        SQLiteDatabase db = DbManager.getInstance().getDatabase(context);
        // The flag is recorded before anything is begun, so the closing steps know whether this
        // call owns the transaction.
        boolean inTransaction = db.inTransaction();
        if (!inTransaction) {
            db.beginTransaction();
        }
        List<PGEft> efts = new ArrayList<>();
        Cursor cursor = query(db, "eft", params);
        // One ParamQuery serves every row, and each call runs while this transaction is open.
        ParamQuery paramQuery = new ParamQuery(context);
        while (cursor.moveToNext()) {
            PGEft eft = new PGEft();
            eft.eft_id = cursor.getInt(cursor.getColumnIndexOrThrow("eft_id"));
            eft.eft_key = cursor.getString(cursor.getColumnIndexOrThrow("eft_key"));
            eft.eft_pkg_key = cursor.getString(cursor.getColumnIndexOrThrow("eft_pkg_key"));
            eft.gpu_cmd = cursor.getString(cursor.getColumnIndexOrThrow("gpu_cmd"));
            eft.preview_cmd = cursor.getString(cursor.getColumnIndexOrThrow("preview_cmd"));
            eft.cpu_cmd = cursor.getString(cursor.getColumnIndexOrThrow("cpu_cmd"));
            eft.live_preview = cursor.getInt(cursor.getColumnIndexOrThrow("live_preview"));
            eft.time_int = cursor.getInt(cursor.getColumnIndexOrThrow("time_int"));
            // The related tables are filtered on eft_key alone, whatever other columns the caller
            // filtered eft on.
            ContentValues byKey = new ContentValues();
            byKey.put("eft_key", eft.eft_key);
            eft.eft_disp_info = queryDispInfo(db, byKey);
            // The map is keyed by param_key, so a later parameter with the same key replaces an
            // earlier one.
            for (Object param : paramQuery.queryList(byKey)) {
                eft.eft_param_map.put(((PGParam) param).param_key, (PGParam) param);
            }
            eft.texture_pkg = queryTexturePkg(db, byKey);
            efts.add(eft);
        }
        cursor.close();
        // Runs only when this method began the transaction; otherwise the database stays open for
        // the caller.
        if (!inTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return efts;
    }

    /**
     * Returns null when no row matches. Otherwise eft_key, icon and color come from the first row,
     * and the language map gets one entry per row; a later row with the same lang replaces the
     * earlier one.
     */
    private PGEftDispInfo queryDispInfo(SQLiteDatabase db, ContentValues byKey) {
        PGEftDispInfo info = null;
        Cursor cursor = query(db, "eft_disp_info", byKey);
        while (cursor.moveToNext()) {
            if (info == null) {
                info = new PGEftDispInfo();
                info.eft_key = cursor.getString(cursor.getColumnIndexOrThrow("eft_key"));
                info.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
                info.color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
            }
            PGLanguageInfo lang = new PGLanguageInfo();
            lang.locale = cursor.getString(cursor.getColumnIndexOrThrow("lang"));
            lang.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            lang.desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
            info.language.put(lang.locale, lang);
        }
        cursor.close();
        return info;
    }

    private PGTexturePkg queryTexturePkg(SQLiteDatabase db, ContentValues byKey) {
        PGTexturePkg pkg = null;
        Cursor cursor = query(db, "eft_texture_pkg", byKey);
        // Only the first matching package row is read; any further rows are ignored.
        if (cursor.moveToFirst()) {
            pkg = new PGTexturePkg();
            pkg.eft_key = cursor.getString(cursor.getColumnIndexOrThrow("eft_key"));
            pkg.dir = cursor.getString(cursor.getColumnIndexOrThrow("dir"));
            pkg.rule = cursor.getInt(cursor.getColumnIndexOrThrow("rule"));
        }
        cursor.close();
        if (pkg != null) {
            // Textures are linked by the package's dir, not by eft_key, and arrive sorted by
            // texture_index.
            Cursor textures = db.query("eft_texture", null, "eft_texture_pkg_dir = ?", new String[]{pkg.dir},
                    null, null, "texture_index");
            while (textures.moveToNext()) {
                PGTexture texture = new PGTexture();
                texture.eft_texture_pkg_dir = pkg.dir;
                texture.index = textures.getInt(textures.getColumnIndexOrThrow("texture_index"));
                texture.name = textures.getString(textures.getColumnIndexOrThrow("name"));
                texture.type = textures.getInt(textures.getColumnIndexOrThrow("type"));
                pkg.items.add(texture);
            }
            textures.close();
        }
        return pkg;
    }

    /** Every entry of params becomes a "key = ?" condition, joined with AND; values are bound. */
    private static Cursor query(SQLiteDatabase db, String table, ContentValues params) {
        // Example: entries eft_key=a and x=2 give "eft_key = ? AND x = ?" with args {"a","2"}, in
        // the ContentValues iteration order. Empty params give an empty selection, which
        // SQLiteDatabase treats as no WHERE clause, so every row matches.
        StringBuilder where = new StringBuilder();
        String[] args = new String[params.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : params.valueSet()) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(entry.getKey()).append(" = ?");
            // Each value is bound as its String.valueOf text, so a null value is bound as the text
            // "null". Keys go into the SQL unquoted and must be column names.
            args[i++] = String.valueOf(entry.getValue());
        }
        return db.query(table, null, where.toString(), args, null, null, null);
    }
}
