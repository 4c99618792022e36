/*
 * Builds, opens and migrates the gallery's SQLite database through one shared instance that both
 * owns a framework SupportSQLiteOpenHelper and serves as its callback. On a new database onCreate
 * builds every table from the column lists that the get…Columns methods return, seeds the album id
 * sequence and adds indexes and views. On an older database onUpgrade walks UPDATER_VERSIONS in
 * order, loads each step by class name and merges each step's UpdateResult into the running one,
 * calling splitAlbumTable just before the step at ALBUM_TABLE_VERSION. Each database handed out is
 * wrapped in a new SqlNotifyDatabase. The static createTable, createIndex and addColumn helpers
 * leave an existing table, index or column as it is.
 */
package com.miui.gallery.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.db.sqlite3.SqlNotifyDatabase;
import com.miui.gallery.provider.updater.GalleryDBUpdater;
import com.miui.gallery.provider.updater.UpdateResult;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gallery's main database (gallery.db): the album table holds the albums, the cloud table the media
 * (serverType 1 image, 2 video; localGroupId and albumId are the album's _id), shareImage the media of shared
 * albums, plus the settings, favorites, people and card tables. A new database gets the latest schema; an older
 * one runs the GalleryDBUpdater steps above its version (the album table is split from the cloud table's album
 * rows, serverType 0, before the first step that reads it).
 */
public class GalleryDBHelper extends SupportSQLiteOpenHelper.Callback {
    private static final String TAG = "GalleryDBHelper";
    public static final String DATABASE_NAME = "gallery.db";

    /** The schema steps, each named GalleryDBUpdater&lt;version&gt; in provider.updater, in order. */
    static final int[] UPDATER_VERSIONS = {
            14, 18, 19, 101, 102, 114, 115, 116, 140, 141, 150, 151, 152, 153, 154, 155, 156, 157, 158,
            170, 180, 191, 192, 1000, 1001, 1002, 1003, 1004
    };
    /**
     * The last entry, 1004, is the version a database ends at, so the array must stay ascending: a
     * new step is appended with a higher number and the database version follows it.
     */
    public static final int DATABASE_VERSION = UPDATER_VERSIONS[UPDATER_VERSIONS.length - 1];
    /** The first schema step that reads the album table. */
    static final int ALBUM_TABLE_VERSION = 157;

    /**
     * Volatile so that getInstance's unlocked first read sees either null or a fully constructed
     * helper, never a half-built one.
     */
    private static volatile GalleryDBHelper sInstance;

    /**
     * The one helper behind every database this class hands out; close and the later reopen both
     * go through it.
     */
    private final SupportSQLiteOpenHelper mOpenHelper;

    /**
     * Private so that getInstance is the only way in; the application context is used so the
     * shared instance holds no shorter-lived context.
     */
    private GalleryDBHelper(Context context) {
        // The framework helper compares this version with the one stored in the file: an empty
        // file gets onCreate, a lower stored version gets onUpgrade with newVersion 1004.
        super(DATABASE_VERSION);
        // Only configures the helper; the file is opened, and onCreate or onUpgrade run, on the
        // first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(context.getApplicationContext()).name(DATABASE_NAME).callback(this).build());
    }

    public static GalleryDBHelper getInstance() {
        return getInstance(GalleryApp.sGetAndroidContext());
    }

    /**
     * The context matters only on the call that creates the instance; every later call returns
     * that instance and ignores its argument.
     */
    public static GalleryDBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building a helper.
            synchronized (GalleryDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new GalleryDBHelper(context);
                }
            }
        }
        return sInstance;
    }

    public SupportSQLiteDatabase getReadableDatabase() {
        // Each call returns a new wrapper around the helper's current database, so two calls give
        // different objects over the same connection.
        return new SqlNotifyDatabase(mOpenHelper.getReadableDatabase());
    }

    public SupportSQLiteDatabase getWritableDatabase() {
        return new SqlNotifyDatabase(mOpenHelper.getWritableDatabase());
    }

    public void execSQL(String sql) {
        // Opens the writable database if needed; a failing statement throws to the caller, with no
        // transaction around it.
        getWritableDatabase().execSQL(sql);
    }

    /** Closes the database; the next call opens it again. */
    public synchronized void close() {
        mOpenHelper.close();
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // The cloud table goes first: as an AUTOINCREMENT table it makes SQLite create
        // sqlite_sequence, which the seeding insert below writes to.
        createTable(db, "cloud", getCloudColumns());
        // The album table is still empty here, so sqlite_sequence has no album row yet and the
        // insert cannot collide; with seq 1000 the first album inserted gets _id 1001.
        createTable(db, "album", getAlbumColumns());
        // Local ids up to 1000 are the system albums' (Album.ALBUM_ID_CAMERA, ALBUM_ID_SCREENSHOTS): others count on from there.
        db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", new Object[]{"album", 1000});
        createTable(db, "cloudSetting", getCloudSettingColumns());
        createTable(db, "shareImage", getShareImageColumns());
        createTable(db, "shareAlbum", getShareAlbumColumns());
        createTable(db, "cloudUser", getShareUserColumns(true));
        createTable(db, "shareUser", getShareUserColumns(false));
        createTable(db, "userInfo", getUserInfoColumns());
        createTable(db, "favorites", getFavoritesColumns());
        createTable(db, "peopleFace", getPeopleFaceColumns());
        createTable(db, "faceToImages", getFace2ImagesColumns());
        createTable(db, "peopleRecommend", getPeopleRecommendColumns());
        createTable(db, "cloudCache", getCloudCacheColumns());
        createTable(db, "cardLicense", getCardLicenseColumns());
        createTable(db, "cardLicenseMedia", getCardLicenseMediaColumns());
        // The three cloud indexes serve lookups by file name, listing in dateModified-then-_id
        // descending order, and filtering by album id.
        createIndex(db, "index_fileName", "cloud", "fileName");
        createIndex(db, "index_sort", "cloud", "dateModified DESC, _id DESC");
        createIndex(db, "index_local_group_id", "cloud", "localGroupId");
        // The same two views that onUpgrade rebuilds at its end, so a new and an upgraded database
        // finish with the same view definitions.
        SQLiteView.of("extended_cloud").createLatest(db, true);
        SQLiteView.of("extended_faceImage").createLatest(db, true);
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        DefaultLogger.fi(TAG, "upgrade from %d to %d", oldVersion, newVersion);
        UpdateResult result = UpdateResult.defaultResult();
        // Runs the steps above the stored version up to the target. Example: from 155 to 1004 the
        // steps are 156, then the album split and 157, then 158 onward; from 160, a number not in
        // the list, the first step is 170 and no split runs.
        for (int version : UPDATER_VERSIONS) {
            if (version <= oldVersion || version > newVersion) {
                continue;
            }
            // The split runs only on an upgrade that crosses 157, and before createUpdater, so it
            // happens even when the 157 step is absent or declines in handle.
            if (version == ALBUM_TABLE_VERSION) {
                splitAlbumTable(db);
            }
            GalleryDBUpdater updater = createUpdater(version);
            // A step whose class cannot be loaded, or whose handle rejects this old version, is
            // skipped and the loop goes on to the next one.
            if (updater == null || !updater.handle(oldVersion)) {
                continue;
            }
            // Each step receives the result accumulated by the steps before it; a null result
            // leaves the running result as it was.
            UpdateResult stepResult = updater.update(db, result);
            if (stepResult != null) {
                result = result.merge(stepResult);
            }
        }
        // Rebuilt after all steps so the views match the final table columns whichever steps ran.
        SQLiteView.of("extended_cloud").createLatest(db, true);
        SQLiteView.of("extended_faceImage").createLatest(db, true);
    }

    /**
     * Moves the album rows of the cloud table (serverType 0) into the album table under the same _id, so that
     * the media's localGroupId still names its album, and gives the media rows the album columns that the
     * later code reads (albumId, source_pkg).
     */
    static void splitAlbumTable(SupportSQLiteDatabase db) {
        // The whole split is one transaction: a failure in any statement rolls back the copy, the
        // sequence change and the deletion together.
        db.beginTransaction();
        try {
            // IF NOT EXISTS inside createTable lets this run over a database that already has an
            // album table.
            createTable(db, "album", getInstance().getAlbumColumns());
            addColumn(db, "cloud", column("albumId", "INTEGER"));
            addColumn(db, "cloud", column("source_pkg", "TEXT"));
            // album column <- the cloud column of an album row that holds it (a column that this database's
            // cloud table lacks stays empty)
            String[][] moves = {
                    {"_id", "_id"}, {"name", "fileName"}, {"localPath", "localPath"}, {"attributes", "attributes"},
                    {"localFlag", "localFlag"}, {"serverId", "serverId"}, {"serverStatus", "serverStatus"},
                    {"serverTag", "serverTag"}, {"dateModified", "dateModified"}, {"dateTaken", "dateTaken"},
                    {"sortBy", "sortBy"}, {"extra", "babyInfoJson"}, {"editedColumns", "editedColumns"}};
            // targets and sources are appended in the same iteration, so the nth album column
            // always pairs with the nth select expression.
            List<String> targets = new ArrayList<>();
            List<String> sources = new ArrayList<>();
            for (String[] move : moves) {
                // A source column this cloud table lacks drops the whole pair, leaving that album
                // column NULL or at its default; for example no editedColumns column means
                // album.editedColumns stays NULL.
                if (!hasColumn(db, "cloud", move[1])) {
                    continue;
                }
                targets.add(move[0]);
                if ("attributes".equals(move[1])) {
                    // An explicit NULL would be stored as NULL despite the album column's DEFAULT
                    // 0, so IFNULL turns a NULL attributes into 0.
                    sources.add("IFNULL(attributes, 0)");
                } else if ("babyInfoJson".equals(move[1])) {
                    // the extra JSON keeps the baby info, and the person and cover of a baby album where the old
                    // table has them, under their columns' names (as AlbumDataHelper reads them)
                    StringBuilder extra = new StringBuilder("json_object('babyInfoJson', babyInfoJson");
                    // Only the columns this table has are added. Example: with peopleId but no
                    // thumbnailInfo the expression becomes json_object('babyInfoJson',
                    // babyInfoJson, 'peopleId', peopleId).
                    for (String column : new String[]{"peopleId", "thumbnailInfo"}) {
                        if (hasColumn(db, "cloud", column)) {
                            extra.append(", '").append(column).append("', ").append(column);
                        }
                    }
                    // The closing parenthesis of json_object is added here; a row with no baby
                    // info gets a NULL extra rather than a JSON object.
                    sources.add("CASE WHEN babyInfoJson IS NULL THEN NULL ELSE " + extra + ") END");
                } else {
                    sources.add(move[1]);
                }
            }
            // Copying _id unchanged keeps each media row's localGroupId pointing at its album; OR
            // IGNORE makes a row whose _id the album table already holds be skipped instead of
            // aborting the statement.
            db.execSQL("INSERT OR IGNORE INTO album (" + TextUtils.join(", ", targets) + ") SELECT "
                    + TextUtils.join(", ", sources) + " FROM cloud WHERE serverType=0");
            // Local ids up to 1000 are the system albums': others count on from there.
            db.execSQL("UPDATE sqlite_sequence SET seq=1000 WHERE name='album' AND seq<1000");
            // When no album row was copied the sequence has no album entry, so this adds one at
            // 1000.
            db.execSQL("INSERT INTO sqlite_sequence (name, seq) SELECT 'album', 1000"
                    + " WHERE NOT EXISTS (SELECT 1 FROM sqlite_sequence WHERE name='album')");
            // Deleted only after the copy, in the same transaction, so the cloud table is left
            // holding media rows alone.
            db.execSQL("DELETE FROM cloud WHERE serverType=0");
            // Rows that already carry an albumId keep it; the others take their localGroupId, for
            // example 1001 becomes albumId 1001.
            db.execSQL("UPDATE cloud SET albumId=localGroupId WHERE albumId IS NULL");
            // Reached only if every statement above succeeded; otherwise endTransaction in finally
            // rolls the split back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads the step by appending the version to GalleryDBUpdater's full name, for example
     * GalleryDBUpdater157 in the same package, and needs a no-argument constructor.
     */
    private static GalleryDBUpdater createUpdater(int version) {
        try {
            return (GalleryDBUpdater) Class.forName(GalleryDBUpdater.class.getName() + version)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            DefaultLogger.w(TAG, "no schema step for version %d: %s", version, e);
            return null;
        }
    }

    private static TableColumn column(String name, String type) {
        return new TableColumn.Builder().setName(name).setType(type).build();
    }

    /**
     * The default travels inside the type string, so column("attributes", "INTEGER", "0") has the
     * type "INTEGER DEFAULT 0".
     */
    private static TableColumn column(String name, String type, String defaultValue) {
        return column(name, type + " DEFAULT " + defaultValue);
    }

    private static List<TableColumn> columns(TableColumn... columns) {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would reject the
        // add calls of getCloudColumns and getShareImageColumns.
        return new ArrayList<>(Arrays.asList(columns));
    }

    /** Columns shared by the cloud and shareImage tables (the media and album rows). */
    private static List<TableColumn> mediaColumns() {
        // Builds a new list on each call, so the columns that cloud and shareImage append to it
        // never reach each other's table.
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("groupId", "INTEGER"),
                column("size", "INTEGER"),
                column("dateModified", "INTEGER"),
                column("mimeType", "TEXT"),
                column("title", "TEXT"),
                column("description", "TEXT"),
                column("fileName", "TEXT"),
                column("dateTaken", "INTEGER"),
                column("duration", "INTEGER"),
                column("serverId", "TEXT"),
                column("serverType", "INTEGER"),
                column("serverStatus", "TEXT"),
                column("serverTag", "INTEGER"),
                column("sha1", "TEXT"),
                column("microthumbfile", "TEXT"),
                column("thumbnailFile", "TEXT"),
                column("localFile", "TEXT"),
                column("localPath", "TEXT"),
                column("downloadFile", "TEXT"),
                column("downloadFileStatus", "INTEGER"),
                column("localFlag", "INTEGER"),
                column("localGroupId", "INTEGER"),
                column("localImageId", "INTEGER"),
                column("fromLocalGroupId", "INTEGER"),
                column("creatorId", "TEXT"),
                column("eTag", "TEXT"),
                column("exifImageWidth", "INTEGER"),
                column("exifImageLength", "INTEGER"),
                column("exifOrientation", "INTEGER"),
                column("exifGPSLatitude", "TEXT"),
                column("exifGPSLatitudeRef", "TEXT"),
                column("exifGPSLongitude", "TEXT"),
                column("exifGPSLongitudeRef", "TEXT"),
                column("exifGPSAltitude", "TEXT"),
                column("exifGPSAltitudeRef", "INTEGER"),
                column("exifGPSTimeStamp", "TEXT"),
                column("exifGPSDateStamp", "TEXT"),
                column("exifGPSProcessingMethod", "TEXT"),
                column("exifMake", "TEXT"),
                column("exifModel", "TEXT"),
                column("exifFlash", "INTEGER"),
                column("exifDateTime", "TEXT"),
                column("exifExposureTime", "TEXT"),
                column("exifAperture", "TEXT"),
                column("exifISOSpeedRatings", "TEXT"),
                column("exifFocalLength", "TEXT"),
                column("exifWhiteBalance", "INTEGER"),
                column("mixedDateTime", "INTEGER"),
                column("location", "TEXT"),
                column("extraGPS", "TEXT"),
                column("address", "TEXT"),
                column("attributes", "INTEGER", "0"),
                column("sortBy", "INTEGER"),
                column("babyInfoJson", "TEXT"),
                column("lables", "TEXT"),
                column("thumbnailInfo", "TEXT"),
                column("secretKey", "BLOB"),
                column("editedColumns", "TEXT"),
                column("specialTypeFlags", "INTEGER"),
                column("specialTypeFlagsNew", "TEXT"),
                column("exifEquivalentFocalLength", "INTEGER", "0"),
                column("media_store_file_id", "INTEGER"),
                column("delete_time", "INTEGER"),
                column("expire_time", "INTEGER"),
                column("google_media_id", "TEXT"),
                column("google_cloud_key", "TEXT"),
                column("google_backup_state", "TEXT"),
                column("key_entry", "TEXT"),
                column("thumbnail_upload_status", "TEXT"),
                column("source_pkg", "TEXT"));
    }

    public List<TableColumn> getCloudColumns() {
        // cloud gets albumId here while shareImage gets shareId instead; both add realSize and
        // realDateModified after the shared columns.
        List<TableColumn> columns = mediaColumns();
        columns.add(column("albumId", "INTEGER"));
        columns.add(column("realSize", "TEXT"));
        columns.add(column("realDateModified", "TEXT"));
        return columns;
    }

    /**
     * The albums: a folder (localPath, relative to the shared storage) or a cloud album (serverId), its name,
     * attributes (bit 16 hidden, ...), cover and the extra JSON (baby and people info). flag and server_id are
     * the columns that the user-album filter (InternalContract.Album.ALIAS_USER_CREATE_ALBUM) reads.
     */
    public List<TableColumn> getAlbumColumns() {
        // splitAlbumTable builds the album table from this same list, so a new and a split
        // database get the same album columns; _id is AUTOINCREMENT, which is what makes the
        // sqlite_sequence seeding take effect.
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("name", "TEXT"),
                column("localPath", "TEXT"),
                column("attributes", "INTEGER", "0"),
                column("localFlag", "INTEGER"),
                column("serverId", "TEXT"),
                column("serverStatus", "TEXT"),
                column("serverTag", "INTEGER"),
                column("coverId", "INTEGER"),
                column("dateModified", "INTEGER"),
                column("dateTaken", "INTEGER"),
                column("sortBy", "INTEGER"),
                column("extra", "TEXT"),
                column("editedColumns", "TEXT"),
                column("flag", "INTEGER", "0"),
                column("server_id", "TEXT"));
    }

    public List<TableColumn> getShareImageColumns() {
        // A fresh shared-column list, extended without the albumId that cloud has.
        List<TableColumn> columns = mediaColumns();
        columns.add(column("realSize", "TEXT"));
        columns.add(column("realDateModified", "TEXT"));
        // the server's id of a media that the account put into a shared album (its upload's request id)
        columns.add(column("shareId", "TEXT"));
        return columns;
    }

    /**
     * The albums that others share with the account (GalleryContract.ShareAlbum.OTHER_SHARE_URI): the server's
     * album id ("creator-id"), its creator, name and cover, and the local change that waits for the push
     * (localFlag 2: the user left it).
     */
    public List<TableColumn> getShareAlbumColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("albumId", "TEXT"),
                column("serverId", "TEXT"),
                column("creatorId", "TEXT"),
                column("fileName", "TEXT"),
                column("coverId", "INTEGER"),
                column("peopleId", "TEXT"),
                column("localFlag", "INTEGER"),
                column("serverStatus", "TEXT"));
    }

    /**
     * The users of shared albums, in the order of deprecated.UserColumnsBase's indexes: cloudUser those of the
     * albums that the account owns (with the invitee's phone), shareUser those of the albums shared with it.
     */
    public List<TableColumn> getShareUserColumns(boolean withPhone) {
        // Both tables share these fifteen columns in this order, so a column index read on one
        // table holds on the other.
        List<TableColumn> columns = columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("userId", "TEXT"),
                column("userName", "TEXT"),
                column("createTime", "INTEGER"),
                column("requestType", "INTEGER"),
                column("requestValue", "TEXT"),
                column("serverStatus", "TEXT"),
                column("serverTag", "INTEGER"),
                column("albumId", "TEXT"),
                column("localFlag", "INTEGER"),
                column("shareUrl", "TEXT"),
                column("shareText", "TEXT"),
                column("localAlbumId", "INTEGER"),
                column("relation", "TEXT"),
                column("relationText", "TEXT"));
        // phone is appended last, at index 15, so adding it to cloudUser does not move the shared
        // columns.
        if (withPhone) {
            columns.add(column("phone", "TEXT"));
        }
        return columns;
    }

    /** The cloud users' names and avatars (deprecated.UserInfoColumns). */
    public List<TableColumn> getUserInfoColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("date_modified", "INTEGER"),
                column("user_id", "TEXT"),
                column("alias_nick", "TEXT"),
                column("miliao_nick", "TEXT"),
                column("miliao_icon_url", "TEXT"));
    }

    /** The account's settings: HomeInfoCache reads its first eighteen columns by position, in this order. */
    public List<TableColumn> getCloudSettingColumns() {
        // shareSyncTag is the nineteenth column, after the eighteen read by position; a new column
        // has to go after it, because inserting one earlier moves those positions.
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("accountName", "TEXT"),
                column("accountType", "TEXT"),
                column("syncTag", "INTEGER"),
                column("isSync", "INTEGER"),
                column("isSyncOnlyOnWifi", "INTEGER"),
                column("shareSyncTagAlbumList", "INTEGER"),
                column("shareSyncTagAlbumInfo", "INTEGER"),
                column("shareSyncTagImageList", "INTEGER"),
                column("shareSyncTagUserList", "INTEGER"),
                column("ownerSyncTagUserList", "INTEGER"),
                column("syncInfo", "TEXT"),
                column("shareSyncInfo", "TEXT"),
                column("cloudTabNewFlag", "INTEGER"),
                column("faceWatermark", "INTEGER"),
                column("faceSyncToken", "TEXT"),
                column("homeSyncInfo", "TEXT"),
                column("familyUsersInfo", "TEXT"),
                column("shareSyncTag", "INTEGER"));
    }

    public List<TableColumn> getFavoritesColumns() {
        // favorite_sync_status defaults to 1, so a row inserted without that value takes 1.
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("cloud_id", "INTEGER"),
                column("sha1", "TEXT"),
                column("isFavorite", "INTEGER"),
                column("dateFavorite", "INTEGER"),
                column("source", "INTEGER"),
                column("favorite_sync_status", "INTEGER", "1"));
    }

    public List<TableColumn> getPeopleFaceColumns() {
        // groupId here is TEXT, unlike the INTEGER groupId of the media tables; the face box and
        // eye positions are REAL columns.
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("serverId", "TEXT"),
                column("type", "TEXT"),
                column("groupId", "TEXT"),
                column("localGroupId", "INTEGER"),
                column("localFlag", "INTEGER"),
                column("faceXScale", "REAL"),
                column("faceYScale", "REAL"),
                column("faceWScale", "REAL"),
                column("faceHScale", "REAL"),
                column("peopleName", "TEXT"),
                column("peopleType", "INTEGER"),
                column("visibilityType", "INTEGER"),
                column("relationType", "INTEGER"),
                column("relationText", "TEXT"),
                column("peopleContactJsonInfo", "TEXT"),
                column("serverStatus", "TEXT"),
                column("eTag", "TEXT"),
                column("leftEyeXScale", "REAL"),
                column("leftEyeYScale", "REAL"),
                column("RightEyeXScale", "REAL"),
                column("RightEyeYScale", "REAL"),
                column("faceCoverScore", "REAL"));
    }

    public List<TableColumn> getFace2ImagesColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("faceId", "TEXT"),
                column("imageServerId", "TEXT"));
    }

    public List<TableColumn> getPeopleRecommendColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("recommendPeoplesJson", "TEXT"),
                column("recommendHistoryJson", "TEXT"),
                column("lastUpdateFromServerTime", "INTEGER"),
                column("peopleServerId", "TEXT"));
    }

    public List<TableColumn> getCloudCacheColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("serverId", "TEXT"),
                column("smsShareData", "TEXT"),
                column("smsShareDataDeadline", "INTEGER"),
                column("barcodeData", "TEXT"),
                column("barcodeDataDeadline", "INTEGER"));
    }

    public List<TableColumn> getCardLicenseColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("name", "TEXT"),
                column("scene_code", "TEXT"),
                column("is_system", "INTEGER"),
                column("sort_position", "INTEGER"),
                column("is_expand", "INTEGER"),
                column("local_flag", "INTEGER"),
                column("create_time", "INTEGER"),
                column("update_time", "INTEGER"));
    }

    public List<TableColumn> getCardLicenseMediaColumns() {
        return columns(
                column("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
                column("card_license_id", "INTEGER"),
                column("media_id", "INTEGER"),
                column("is_system", "INTEGER"),
                column("file_path", "TEXT"),
                column("confidence", "REAL"),
                column("local_flag", "INTEGER"),
                column("create_time", "INTEGER"),
                column("update_time", "INTEGER"));
    }

    public static void createTable(SupportSQLiteDatabase db, String table, List<TableColumn> columns) {
        // Each column becomes one definition through its toSql, joined with ", " inside the
        // parentheses of the statement.
        List<String> definitions = new ArrayList<>(columns.size());
        for (TableColumn column : columns) {
            definitions.add(column.toSql());
        }
        // IF NOT EXISTS leaves an existing table untouched even if its columns differ from the
        // list, so columns added later reach old tables only through addColumn. The table name is
        // pasted in unquoted and must be a plain identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(", ", definitions) + ")");
    }

    public static void dropTable(SupportSQLiteDatabase db, String table) {
        // IF EXISTS makes dropping a table that is not there a no-op instead of an error.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /** Adds the column unless the table has it already. */
    public static void addColumn(SupportSQLiteDatabase db, String table, TableColumn column) {
        // Checking first keeps a step that runs again from failing on a column that already
        // exists; SQLite's ADD COLUMN also refuses PRIMARY KEY and UNIQUE columns.
        if (!hasColumn(db, table, column.name)) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column.toSql());
        }
    }

    public static void createIndex(SupportSQLiteDatabase db, String index, String table, String columns) {
        // columns is pasted in as written, so it can carry sort directions, as index_sort's
        // "dateModified DESC, _id DESC" does.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + columns + ")");
    }

    public static boolean hasColumn(SupportSQLiteDatabase db, String table, String column) {
        // table_info gives one row per column, with its name in the "name" column, and no rows for
        // a table that does not exist, which then yields false; try-with-resources closes the
        // cursor on the early return too.
        try (Cursor cursor = db.query("PRAGMA table_info(" + table + ")")) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                // Matched without regard to case because SQLite column names are case-insensitive,
                // so "AlbumId" finds albumId.
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
        }
        return false;
    }
}
