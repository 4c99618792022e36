/*
 * Serves one calling package through ContentProvider.call(). call checks the caller's package name
 * and its storage or image read permission, then dispatches by method name to one of three
 * handlers: a scene-tag lookup for images, paged reading of journal cards, or deletion of the
 * journal database. Each handler answers with a Bundle whose "result" string is a JSON-serialized
 * Result, while rejected calls get null. Image tags come from the MediaScene table through the
 * gallery entity manager. Journal cards come from journal.db through the lazily created
 * JournalEntityManager singleton, which clearJournalData closes and resets before deleting the
 * file.
 */
package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryProviderForAiToolbox extends ContentProvider {

    /**
     * Only calls whose calling package equals this name are served; call compares against it
     * before any other check.
     */
    public final String PACKAGE = "com.hyperos.aitoolbox";


    /**
     * Response envelope serialized to JSON by each handler: code 200 marks success and carries
     * data, while code 10001 marks any failure, leaving data null and msg holding the reason.
     */
    public static class Result {
        public int code;
        public String msg;
        public Object data;

        public static Result success(Object data) {
            Result result = new Result();
            result.code = 200;
            result.msg = "success";
            result.data = data;
            return result;
        }

        public static Result fail(String msg) {
            Result result = new Result();
            result.code = 10001;
            result.msg = msg;
            return result;
        }
    }


    /**
     * Groups scene tags by media path for the requested files. Example: files [a.jpg, b.jpg] with
     * rows (a.jpg, 3) and (a.jpg, 7) produce {a.jpg: [3, 7], b.jpg: []}. Null extras or an empty
     * list fail early without querying.
     */
    public final Bundle getImageTag(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras == null) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "getImageTag -> extras is null");
            bundle.putString("result", GsonUtils.toString(Result.fail("extras is null")));
            return bundle;
        }
        ArrayList<String> files = extras.getStringArrayList("files");
        if (!BaseMiscUtil.isValid(files)) {
            DefaultLogger.w("GalleryProviderForAiToolbox", "getImageTag -> files is empty");
            bundle.putString("result", GsonUtils.toString(Result.fail("files is empty")));
            return bundle;
        }
        String[] columns = new String[]{"mediaPath", "sceneTag"};
        // Escape single quotes so paths cannot break out of the SQL string literals
        List<String> escapedFiles = new ArrayList<>();
        for (String file : files) {
            escapedFiles.add(file == null ? null : file.replace("'", "''"));
        }
        // Builds a mediaPath IN (...) clause from the quoted, escaped paths, so one query fetches
        // the tags of every requested file.
        String selection = String.format("%s IN (%s)", "mediaPath", StringUtils.join("'", "'", "','", escapedFiles));
        Cursor cursor = null;
        try {
            cursor = GalleryEntityManager.getInstance().rawQuery(MediaScene.class, columns, selection, null, null, null, null, null);
            if (cursor != null) {
                // A path with several scene rows collects all its tags in row order; the put also
                // stores the list created the first time a path is seen.
                Map<String, List<Integer>> map_tag_paths = new HashMap<>();
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(0);
                        int tag = cursor.getInt(1);
                        List<Integer> tags = map_tag_paths.get(path);
                        if (tags == null) {
                            tags = new ArrayList<>();
                        }
                        tags.add(tag);
                        map_tag_paths.put(path, tags);
                    } while (cursor.moveToNext());
                }

                // Keep the input order; files without tags map to an empty list
                Map<String, List<Integer>> result_maps = new LinkedHashMap<>();
                // Looks up by the original, unescaped path, because the cursor returns the path as
                // stored; a file listed twice keeps a single entry.
                for (String file : files) {
                    List<Integer> tags = map_tag_paths.get(file);
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    result_maps.put(file, tags);
                }
                bundle.putString("result", GsonUtils.toString(Result.success(result_maps)));
                return bundle;
            } else {
                bundle.putString("result", GsonUtils.toString(Result.fail("cursor is null")));
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "getImageTag -> query error %s", e.getMessage());
            bundle.putString("result", GsonUtils.toString(Result.fail("query error ->  " + e.getMessage())));
            return bundle;
        } finally {
            // Runs on every path, including the early returns, so the cursor is always closed.
            BaseMiscUtil.closeSilently(cursor);
        }
        return bundle;
    }

    /**
     * Pages through journal cards by id: cardIdOffset is the last id the caller already has, and
     * cards with a larger id come back in ascending id order, at most pageSize of them. Example:
     * cardIdOffset 20 and pageSize 5 give _id > 20 ORDER BY _id ASC LIMIT 5, so ids 21 to 25 if
     * present.
     */
    public Bundle getJournalData(Bundle extras) {
        Bundle bundle = new Bundle();
        if (!extras.containsKey("cardIdOffset")) {
            bundle.putString("result", GsonUtils.toString(Result.fail("cardIdOffset is null")));
            return bundle;
        }
        int cardIdOffset = extras.getInt("cardIdOffset");
        // The default page size is 10 when the key is absent; larger values are rejected rather
        // than clamped.
        int pageSize = 10;
        if (extras.containsKey("pageSize")) {
            pageSize = extras.getInt("pageSize");
            if (pageSize > 10) {
                DefaultLogger.e("GalleryProviderForAiToolbox", "limitation of pagesize is 10");
                bundle.putString("result", GsonUtils.toString(Result.fail("limitation of pagesize is 10")));
                return bundle;
            }
        }
        // A missing journal.db fails early, before the journal entity manager is touched.
        File file = new File("/data/data/com.miui.gallery/databases/journal.db");
        if (!file.exists()) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "getJournalData -> file does not exist");
            bundle.putString("result", GsonUtils.toString(Result.fail("file does not exist")));
            return bundle;
        }
        String[] columns = new String[]{"_id", "type", "title", "summary", "location", "date", "contents", "dateFinished", "isFavorite"};
        String selection = String.format("%s > %s", "_id", cardIdOffset);
        String sortOrder = String.format("%s ASC", "_id");
        String limit = String.valueOf(pageSize);
        Cursor cursor = null;
        try {
            // maxCardId, the highest id in the table, is sent with each page so the caller can
            // tell when its offset has reached the end; it stays 0 when no row is read.
            String[] columns_max = new String[]{"MAX(_id)"};
            Cursor cursor_max = JournalEntityManager.getInstance().rawQuery(Card.class, columns_max, null, null, null, null, null, null);
            int maxCardId = 0;
            try {
                if (cursor_max != null && cursor_max.moveToFirst()) {
                    maxCardId = cursor_max.getInt(0);
                }
            } finally {
                BaseMiscUtil.closeSilently(cursor_max);
            }
            cursor = JournalEntityManager.getInstance().rawQuery(Card.class, columns, selection, null, null, null, sortOrder, limit);
            if (cursor != null) {
                List<Map<String, Object>> maps = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position, so the order here must match the columns
                        // array; the output keys rename _id to id and isFavorite to isFavourite.
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("id", cursor.getInt(0));
                        map.put("type", cursor.getInt(1));
                        map.put("title", cursor.getString(2));
                        map.put("summary", cursor.getString(3));
                        map.put("location", cursor.getString(4));
                        map.put("date", cursor.getLong(5));
                        String contents = cursor.getString(6);
                        // contents holds JSON text; parsing it into a List nests it in the result
                        // as a JSON array instead of an escaped string.
                        map.put("contents", new Gson().fromJson(contents, List.class));
                        map.put("dateFinished", cursor.getLong(7));
                        map.put("isFavourite", cursor.getInt(8));
                        maps.add(map);
                    } while (cursor.moveToNext());
                }

                // The success data has the shape {maxCardId, cards}, with cards in ascending id
                // order and empty when no id exceeds the offset.
                Map<String, Object> map_data = new LinkedHashMap<>();
                map_data.put("maxCardId", maxCardId);
                map_data.put("cards", maps);

                bundle.putString("result", GsonUtils.toString(Result.success(map_data)));
            } else {
                bundle.putString("result", GsonUtils.toString(Result.fail("cursor is null")));
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "query error", e);
            bundle.putString("result", GsonUtils.toString(Result.fail("query error")));
            return bundle;
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return bundle;
    }

    /**
     * Deletes the journal database; a missing file counts as success, so repeated calls all
     * succeed.
     */
    public final Bundle clearJournalData() {
        Bundle bundle = new Bundle();
        File file = new File("/data/data/com.miui.gallery/databases/journal.db");
        if (!file.exists()) {
            bundle.putString("result", GsonUtils.toString(Result.success(null)));
            return bundle;
        }
        // Closes the cached manager's database and drops the singleton before deleting, so no
        // handle stays open on the file and the next getInstance opens a new database.
        if (JournalEntityManager.instance != null) {
            BaseMiscUtil.closeSilently(JournalEntityManager.instance.getDatabase());
            JournalEntityManager.instance = null;
        }
        // SQLiteDatabase.deleteDatabase also removes the journal, WAL and shared-memory side
        // files, and returns false when nothing could be deleted.
        if (SQLiteDatabase.deleteDatabase(file)) {
            bundle.putString("result", GsonUtils.toString(Result.success(null)));
        } else {
            bundle.putString("result", GsonUtils.toString(Result.fail("Failed to delete file")));
        }
        return bundle;
    }

    /**
     * No setup is done here; entity managers are obtained only when a call needs them.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The CRUD entry points are inert: queries return null, writes affect no rows, and all data is
     * served through call.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null, not a Result, when the caller is not PACKAGE, when the method is empty, or
     * when the caller holds neither READ_EXTERNAL_STORAGE nor READ_MEDIA_IMAGES; holding either
     * permission is enough.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String callingPackage = getCallingPackage();
        PackageManager packageManager = getContext().getPackageManager();

        if (!PACKAGE.equals(callingPackage)) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "Unauthorized access from package");
            return null;
        }

        if (StringUtils.isEmpty(method)) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "invalidate method");
            return null;
        }

        if ((packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE", callingPackage) != PackageManager.PERMISSION_GRANTED) &&
                (packageManager.checkPermission("android.permission.READ_MEDIA_IMAGES", callingPackage) != PackageManager.PERMISSION_GRANTED)) {
            DefaultLogger.e("GalleryProviderForAiToolbox", "Unauthorized access: calling package lacks required permissions");
            return null;
        }

        // Unknown method names are logged and also answered with null.
        switch (method) {
            case "getImageTag": {
                return getImageTag(extras);
            }
            case "getJournalData": {
                return getJournalData(extras);
            }
            case "clearJournalData": {
                return clearJournalData();
            }
            default: {
                DefaultLogger.e("GalleryProviderForAiToolbox", "invalidate method %s", method);
                return null;
            }
        }
    }


    // Entity manager for the journal database
    public static class JournalEntityManager extends EntityManager {
        /**
         * This field is public and static so clearJournalData can close it and set it to null,
         * after which getInstance builds a new one.
         */
        public static JournalEntityManager instance;

        /**
         * Synchronized so concurrent calls create at most one manager; write-ahead logging is
         * enabled once, when the instance is created.
         */
        public static synchronized JournalEntityManager getInstance() {
            if (instance == null) {
                instance = new JournalEntityManager();
                instance.setWriteAheadLoggingEnabled(true);
            }
            return instance;
        }

        public JournalEntityManager() {
            // Opens journal.db at schema version 1, using the application context rather than any
            // caller's.
            super(GalleryApp.sGetAndroidContext(), "journal.db", 1);
        }

        @Override
        public void onDatabaseUpgrade(SupportSQLiteDatabase contents, int oldVersion, int newVersion) {

        }

        @Override
        public void onInitTableList() {
            // Card is the only table registered with this manager, and both journal queries go
            // through Card.class.
            addTable(Card.class);
        }

        @Override
        public int getTablesCount() {
            return 20;
        }
    }

    /**
     * Card has no fields, no columns and no conversion logic; it serves only as the table handle
     * for raw queries, whose results getJournalData reads by position.
     */
    public static class Card extends Entity {

        @Override
        public void onConvertToContents(ContentValues contents) {

        }

        @Override
        public void onInitFromCursor(Cursor cursor) {

        }

        @Override
        public List<TableColumn> getTableColumns() {
            return Collections.emptyList();
        }
    }
}
