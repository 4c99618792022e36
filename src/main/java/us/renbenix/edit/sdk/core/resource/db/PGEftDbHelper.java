/*
 * Keeps the effect database's tables in step with the version passed to the constructor. Creation
 * runs each CREATE statement in array order. An upgrade runs each DROP statement and then the same
 * creation path, so the upgraded tables start empty. Both arrays name the same eight tables in the
 * same order.
 */
package us.renbenix.edit.sdk.core.resource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import us.renbenix.edit.sdk.core.resource.db.table2.EftDispInfoTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftParamDispInfoTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftParamTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftPkgDispInfoTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftPkgTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftTexturePkgTable;
import us.renbenix.edit.sdk.core.resource.db.table2.EftTextureTable;

/**
 * The effect database: the tables of table2, made on creation; an upgrade drops and makes them anew,
 * since the effects are installed again from their packages.
 */
public class PGEftDbHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs these in this order, so a new table needs an entry here and a matching one in
     * DROP.
     */
    private static final String[] CREATE = {
            EftPkgTable.CREATE_TABLE_SQL, EftPkgDispInfoTable.CREATE_TABLE_SQL, EftTable.CREATE_TABLE_SQL,
            EftDispInfoTable.CREATE_TABLE_SQL, EftParamTable.CREATE_TABLE_SQL, EftParamDispInfoTable.CREATE_TABLE_SQL,
            EftTexturePkgTable.CREATE_TABLE_SQL, EftTextureTable.CREATE_TABLE_SQL
    };
    private static final String[] DROP = {
            EftPkgTable.DROP_TABLE_SQL, EftPkgDispInfoTable.DROP_TABLE_SQL, EftTable.DROP_TABLE_SQL,
            EftDispInfoTable.DROP_TABLE_SQL, EftParamTable.DROP_TABLE_SQL, EftParamDispInfoTable.DROP_TABLE_SQL,
            EftTexturePkgTable.DROP_TABLE_SQL, EftTextureTable.DROP_TABLE_SQL
    };

    /**
     * SQLiteOpenHelper compares this version with the stored one when the database is opened, and
     * calls onCreate or onUpgrade accordingly.
     */
    public PGEftDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String sql : DROP) {
            db.execSQL(sql);
        }
        // Reusing onCreate keeps a single list of create statements; rows from the old tables are
        // not carried over.
        onCreate(db);
    }
}
