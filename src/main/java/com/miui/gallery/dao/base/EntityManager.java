/*
 * Opens one SQLite database through androidx's framework helper and holds the entity classes that
 * the subclass registers. The first open creates their tables, and an upgrade runs the same
 * creation again to add new tables and columns before the subclass hook runs. Each entity-class
 * operation first passes through table(), which builds a throwaway entity to learn its table name,
 * then creates or extends that table once per manager. Reads turn each cursor row into a fresh
 * entity, and writes take the entity's content values. Most reads and writes catch runtime errors,
 * log them and return null, an empty list, -1 or 0 instead of throwing.
 */
package com.miui.gallery.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.sqlite.db.CursorSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A SQLite store of {@link Entity} rows, one table per entity class. The tables that
 * {@link #onInitTableList()} adds are created with the database; a table of another entity class is
 * created the first time that class is used. Values always go in as bound arguments; selections are
 * the callers' own.
 */
public abstract class EntityManager {
    private static final String TAG = "EntityManager";

    /**
     * The database opens lazily: onCreate or onUpgrade runs on the first getDatabase call, not in
     * this constructor.
     */
    private final SupportSQLiteOpenHelper mHelper;
    private final List<Class<? extends Entity>> mTables = new ArrayList<>();
    /**
     * Holds the names of tables that table() has already created or extended; it is synchronized
     * because any thread may call in. No name is ever removed.
     */
    private final Set<String> mEnsured = Collections.synchronizedSet(new HashSet<>());

    protected EntityManager(Context context, String name, int version) {
        // Runs inside the superclass constructor, before the subclass's own field initializers, so
        // the override must not read subclass fields. The list must be complete before the first
        // open.
        onInitTableList();
        mHelper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name)
                .callback(new SupportSQLiteOpenHelper.Callback(version) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        for (Class<? extends Entity> table : mTables) {
                            createTable(db, newEntity(table));
                        }
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        // Creation is CREATE TABLE IF NOT EXISTS plus ALTERs for absent columns,
                        // so running it again adds new tables and columns and keeps existing rows,
                        // before the subclass migrates.
                        for (Class<? extends Entity> table : mTables) {
                            createTable(db, newEntity(table));
                        }
                        onDatabaseUpgrade(db, oldVersion, newVersion);
                    }

                    @Override
                    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        // Without this override the callback's default downgrade would throw; here
                        // the subclass hook decides instead.
                        onDatabaseDowngrade(db, oldVersion, newVersion);
                    }
                })
                .build());
    }

    /** Adds the entity classes whose tables come with the database, through {@link #addTable(Class)}. */
    protected abstract void onInitTableList();

    protected void onDatabaseUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected void onDatabaseDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getTablesCount() {
        // Counts the registered classes, duplicates included, and not the tables ensured later.
        return mTables.size();
    }

    protected final void addTable(Class<? extends Entity> table) {
        mTables.add(table);
    }

    public void setWriteAheadLoggingEnabled(boolean enabled) {
        mHelper.setWriteAheadLoggingEnabled(enabled);
    }

    public SupportSQLiteDatabase getDatabase() {
        // The first call opens the database and may run the create or upgrade callback.
        return mHelper.getWritableDatabase();
    }

    public EntityTransaction getTransaction() {
        return new EntityTransaction(getDatabase());
    }

    static <T extends Entity> T newEntity(Class<T> cls) {
        try {
            // setAccessible lets a private no-argument constructor work; a class without one fails
            // with IllegalArgumentException that carries the cause.
            java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("entity " + cls.getName() + " needs a no-argument constructor", e);
        }
    }

    private static void createTable(SupportSQLiteDatabase db, Entity entity) {
        // For class Foo with columns a and b and unique {a}, this builds CREATE TABLE IF NOT
        // EXISTS Foo (_id INTEGER PRIMARY KEY AUTOINCREMENT, a's SQL, b's SQL, UNIQUE(a)).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(entity.getTableName())
                .append(" (").append(Entity.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Set<String> names = new HashSet<>();
        for (TableColumn column : entity.getTableColumns()) {
            // A repeated column name keeps only its first definition, since SQLite would reject
            // the duplicate.
            if (names.add(column.name)) {
                sql.append(", ").append(column.toSql());
            }
        }
        String[] unique = entity.getUniqueConstraints();
        // The UNIQUE clause exists only in a newly created table; the ALTER pass below adds
        // columns but never constraints.
        if (unique != null && unique.length > 0) {
            sql.append(", UNIQUE(").append(TextUtils.join(", ", unique)).append(")");
        }
        sql.append(")");
        db.execSQL(sql.toString());
        // Columns that an older version of the table lacks are added.
        Set<String> existing = new HashSet<>();
        // table_info returns one row per existing column, with the column's name in its name
        // field.
        try (Cursor c = db.query("PRAGMA table_info(" + entity.getTableName() + ")")) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        for (TableColumn column : entity.getTableColumns()) {
            if (!existing.contains(column.name)) {
                db.execSQL("ALTER TABLE " + entity.getTableName() + " ADD COLUMN " + column.toSql());
                // Recording the name stops a column that is listed twice from being added twice.
                existing.add(column.name);
            }
        }
    }

    /** The entity's table, made (or given its missing columns) on first use. */
    public String getTableName(Class<? extends Entity> cls) {
        return table(cls);
    }

    private String table(Class<? extends Entity> cls) {
        Entity entity = newEntity(cls);
        String name = entity.getTableName();
        if (!mEnsured.contains(name)) {
            createTable(getDatabase(), entity);
            mEnsured.add(name);
        }
        return name;
    }

    private static Object[] bind(String[] args) {
        // A String array already is an Object array, so the cast binds the same strings; null
        // means no arguments.
        return args == null ? null : (Object[]) args;
    }

    public <T extends Entity> List<T> query(Class<T> cls, String selection, String[] selectionArgs) {
        return query(cls, selection, selectionArgs, null, null);
    }

    public <T extends Entity> List<T> query(Class<T> cls, String selection, String[] selectionArgs, String orderBy, String limit) {
        return query(cls, null, selection, selectionArgs, null, null, orderBy, limit);
    }

    public <T extends Entity> List<T> query(Class<T> cls, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        // rawQuery gives null on failure. try-with-resources does not close a null resource, and
        // the loop ends at once, so the list stays empty.
        try (Cursor cursor = rawQuery(cls, projection, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            while (cursor != null && cursor.moveToNext()) {
                T entity = newEntity(cls);
                entity.initFromCursor(cursor);
                result.add(entity);
            }
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "query %s fail: %s", cls.getSimpleName(), e);
        }
        return result;
    }

    /** The query read as the spec says (a hint that the framework's SQLite does not need). */
    public <T extends Entity> List<T> query(Class<T> cls, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit, CursorSpec spec) {
        // The spec is dropped and the plain query runs.
        return query(cls, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Like query, reading every column of the entity but the ignored ones (e.g. a large blob that
     * the caller does not need); the row id is read as well.
     */
    public <T extends Entity> List<T> queryIgnoreColumns(Class<T> cls, String[] ignoreColumns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Set<String> ignored = new HashSet<>();
        if (ignoreColumns != null) {
            Collections.addAll(ignored, ignoreColumns);
        }
        List<String> projection = new ArrayList<>();
        // The row id is always read, so the loaded entities can still be updated or deleted by id.
        // For columns a and b with b ignored, the projection is [_id, a], and the Entity getters
        // return their default for b.
        projection.add(Entity.ID);
        for (TableColumn column : newEntity(cls).getTableColumns()) {
            if (!ignored.contains(column.name)) {
                projection.add(column.name);
            }
        }
        return query(cls, projection.toArray(new String[0]), selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public <T extends Entity> T find(Class<T> cls, String selection, String[] selectionArgs) {
        // The limit of "1" reads one row; the result is null when no row matches or the query
        // failed.
        List<T> list = query(cls, selection, selectionArgs, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T extends Entity> T find(Class<T> cls, long rowId) {
        return find(cls, Entity.ID + " = ?", new String[]{String.valueOf(rowId)});
    }

    /** The row whose unique columns hold these values. */
    public <T extends Entity> T find(Class<T> cls, String[] uniqueValues) {
        String[] unique = newEntity(cls).getUniqueConstraints();
        // The values must match getUniqueConstraints in count and order; otherwise the result is
        // null and no query runs.
        if (unique == null || uniqueValues == null || unique.length != uniqueValues.length) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        for (String column : unique) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            // For unique {a, b} the selection is "a = ? AND b = ?", bound to the values in order.
            selection.append(column).append(" = ?");
        }
        return find(cls, selection.toString(), uniqueValues);
    }

    public Cursor rawQuery(Class<? extends Entity> cls, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // The table is ensured first. The caller must close the returned cursor, which is null on
        // failure.
        return rawQueryByTableName(table(cls), projection, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQueryByTableName(String table, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            // No table is ensured here, so querying a table that does not exist fails, is logged
            // and gives null.
            return getDatabase().query(SupportSQLiteQueryBuilder.builder(table).columns(projection)
                    .selection(selection, bind(selectionArgs)).groupBy(groupBy).having(having)
                    .orderBy(orderBy).limit(limit).create());
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "query %s fail: %s", table, e);
            return null;
        }
    }

    /** Runs a built query on the database (the cloud manager's batch tasks read the trash bin table so). */
    public Cursor query(SupportSQLiteQuery query) {
        // Unlike the other reads, this one does not catch errors; they reach the caller.
        return getDatabase().query(query);
    }

    public Cursor rawQuery(String sql) {
        return rawQueryWithArgs(sql, null);
    }

    /** The query read as the spec says (a hint that the framework's SQLite does not need). */
    public Cursor rawQuery(String sql, CursorSpec spec) {
        return rawQueryWithArgs(sql, null);
    }

    public Cursor rawQueryWithArgs(String sql, Object[] args) {
        try {
            // Null args runs the SQL with no bound values.
            return args == null ? getDatabase().query(sql) : getDatabase().query(sql, args);
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "rawQuery fail: %s", e);
            return null;
        }
    }

    /** Inserts the row; returns its row id (also set on the entity), or -1. */
    public long insert(Entity entity) {
        // With no conflict algorithm, a unique-constraint clash throws inside the helper, is
        // caught, and gives -1.
        return insert(entity, SQLiteDatabase.CONFLICT_NONE);
    }

    private long insert(Entity entity, int conflict) {
        try {
            // table() runs first, so the first insert of a class creates its table.
            long id = getDatabase().insert(table(entity.getClass()), conflict, entity.toContentValues());
            // The row id is written back only on success, so a failed insert leaves the entity's
            // earlier id in place.
            if (id != -1) {
                entity.setRowId(id);
            }
            return id;
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "insert %s fail: %s", entity.getTableName(), e);
            return -1;
        }
    }

    /** Inserts the values as a row of the table; returns its row id, or -1. */
    public long insert(String table, ContentValues values, int conflict) {
        try {
            // The table is used as given, with no creation and no added columns.
            return getDatabase().insert(table, conflict, values);
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "insert %s fail: %s", table, e);
            return -1;
        }
    }

    /** Inserts the rows in one transaction; returns how many went in. */
    public int insert(java.util.Collection<? extends Entity> entities) {
        int count = 0;
        SupportSQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Entity entity : entities) {
                // A failed row only lowers the count: insert catches its own error, so the
                // transaction still commits the other rows. An empty collection gives 0.
                if (insert(entity) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public boolean insertWithOnConflict(Entity entity, int conflictAlgorithm) {
        return insert(entity, conflictAlgorithm) != -1;
    }

    /** Updates the entity's row (by row id); returns the rows changed. */
    public int update(Entity entity) {
        if (entity.getRowId() < 0) {
            // A negative row id, such as the -1 of an entity that was never inserted or was read
            // without _id, updates nothing.
            return 0;
        }
        // Every value from onConvertToContents is written to the row matched by _id.
        return update(entity.getClass(), entity.toContentValues(), Entity.ID + " = ?",
                new String[]{String.valueOf(entity.getRowId())});
    }

    public int update(Class<? extends Entity> cls, ContentValues values, String where, String[] whereArgs) {
        return updateByTableName(table(cls), values, where, whereArgs);
    }

    public int updateByTableName(String table, ContentValues values, String where, String[] whereArgs) {
        try {
            // Errors such as an absent table are logged and count as 0 rows changed.
            return getDatabase().update(table, SQLiteDatabase.CONFLICT_NONE, values, where, bind(whereArgs));
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "update %s fail: %s", table, e);
            return 0;
        }
    }

    public int deleteCount(Class<? extends Entity> cls, String where, String[] whereArgs) {
        try {
            // A null where deletes every row of the table.
            return getDatabase().delete(table(cls), where, bind(whereArgs));
        } catch (RuntimeException e) {
            DefaultLogger.e(TAG, "delete %s fail: %s", cls.getSimpleName(), e);
            // -1 tells a failed delete apart from one that matched no row.
            return -1;
        }
    }

    /** True unless the delete failed; deleting no row is no failure. */
    public boolean delete(Class<? extends Entity> cls, String where, String[] whereArgs) {
        return deleteCount(cls, where, whereArgs) >= 0;
    }

    public boolean delete(Entity entity) {
        if (entity.getRowId() < 0) {
            return false;
        }
        // True only when a row with this id existed and was deleted.
        return deleteCount(entity.getClass(), Entity.ID + " = ?", new String[]{String.valueOf(entity.getRowId())}) > 0;
    }

    /** Deletes the row whose unique columns hold these values; true when a row went. */
    public boolean delete(Class<? extends Entity> cls, String[] uniqueValues) {
        String[] unique = newEntity(cls).getUniqueConstraints();
        // No unique constraint, or a count mismatch, deletes nothing and gives false.
        if (unique == null || uniqueValues == null || unique.length != uniqueValues.length) {
            return false;
        }
        StringBuilder where = new StringBuilder();
        for (String column : unique) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(column).append(" = ?");
        }
        // True only when at least one row matched the values.
        return deleteCount(cls, where.toString(), uniqueValues) > 0;
    }

    public boolean deleteAll(Class<? extends Entity> cls) {
        // True even when the table was already empty.
        return delete(cls, null, null);
    }
}
