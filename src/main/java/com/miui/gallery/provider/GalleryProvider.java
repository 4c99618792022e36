package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.util.face.FaceCursorHelper;
import com.miui.gallery.util.face.SingleFaceCursorHelper;
import com.miui.gallery.trash.TrashBinItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gallery's main provider (authority com.miui.gallery.cloud.provider) over gallery.db: media rows of the
 * cloud table, the album table, favorites, shared albums, their images and users (cloudUser, shareUser, userInfo),
 * as GalleryContract and the share caches name them. Media URIs show the
 * rows that are not deleted; Album.URI all album rows, Album.URI_ALL those not deleted. Other apps reach it only
 * with the permissions that the manifest sets on it.
 */
public class GalleryProvider extends ContentProvider {
    private static final String TAG = "GalleryProvider";

    static final int CLOUD = 1;
    static final int CLOUD_ID = 2;
    static final int MEDIA = 10;
    static final int MEDIA_ID = 11;
    static final int MEDIA_ALL = 12;
    static final int MEDIA_OWNER_ALBUM = 13;
    static final int MEDIA_PICKER = 14;
    static final int ALBUM = 20;
    static final int ALBUM_ID = 21;
    static final int ALBUM_ALL = 22;
    static final int FAVORITES = 30;
    static final int SHARE_IMAGE = 40;
    static final int FACE_INFO = 50;
    static final int FACE_CLUSTER_INFO = 51;
    static final int FACE_ALL = 54;
    static final int PERSONS = 55;
    static final int GROUP_INFO = 52;
    static final int GROUP_IMAGE_INFO = 53;
    static final int GROUP_INFO_ORDERED = 56;
    static final int FACE_CLUSTER_IGNORED = 57;
    static final int FACE_COVER = 58;
    static final int FACE_UNSYNCED = 59;
    static final int TRASH_BIN = 60;
    static final int SHARE_ALBUM = 61;
    static final int CLOUD_USER = 62;
    static final int SHARE_USER = 63;
    static final int USER_INFO = 64;
    static final int CLOUD_SETTING = 65;
    static final int ONE_PERSON = 66;

    private static final String MEDIA_TYPE = "serverType IN (1,2)";
    private static final String NOT_DELETED = "(localFlag NOT IN (11, 0, -1, 2) OR (localFlag=0 AND serverStatus='custom'))";
    private static final String NOT_HIDDEN_ALBUM = "(localGroupId IN (SELECT _id FROM album WHERE attributes&16=0))";
    private static final String NOT_SECRET = "(localGroupId!=-1000)";

    /** 1 for a media row whose album is hidden (album attribute 16), else 0. */
    public static final String ALIAS_HIDDEN =
            "IFNULL((SELECT (attributes & 16) != 0 FROM album WHERE album._id = cloud.localGroupId), 0)";
    /** 1 for a media row whose album is the rubbish album (album attribute 2048), else 0. */
    public static final String ALIAS_RUBBISH =
            "IFNULL((SELECT (attributes & 2048) != 0 FROM album WHERE album._id = cloud.localGroupId), 0)";
    /** 1 for a media row that the favorites table marks as favorite, else 0. */
    public static final String ALIAS_IS_FAVORITE =
            "IFNULL((SELECT isFavorite FROM favorites WHERE favorites.cloud_id = cloud._id), 0)";
    /** The name part of a burst frame's title (before _BURST). */
    private static final String BURST_NAME = "upper(substr(cloud.title, 1, instr(upper(cloud.title), '_BURST') - 1))";
    /**
     * The group of a burst frame (a title {@code <name>_BURST<n>[_COVER]}, see BurstInfo): the smallest id of the
     * frames of its album with the same name; 0 for a media row that is not a burst frame.
     */
    public static final String ALIAS_BURST_GROUP_ID = "CASE WHEN upper(cloud.title) GLOB '?*_BURST[0-9]*'"
            + " THEN (SELECT MIN(b._id) FROM cloud AS b WHERE b.localGroupId IS cloud.localGroupId"
            + " AND upper(substr(b.title, 1, length(" + BURST_NAME + ") + 6)) = " + BURST_NAME + " || '_BURST')"
            + " ELSE 0 END";
    /** The number of a burst frame in its burst (the n of its title's _BURST<n>); 0 for a row that is not one. */
    public static final String ALIAS_BURST_INDEX = "CASE WHEN upper(cloud.title) GLOB '?*_BURST[0-9]*'"
            + " THEN CAST(substr(upper(cloud.title), instr(upper(cloud.title), '_BURST') + 6) AS INTEGER) ELSE 0 END";
    /**
     * What the media URIs read: the cloud table's rows with the computed columns that their callers select and
     * filter by (alias_hidden, alias_rubbish, alias_create_time, alias_create_date, alias_sync_state,
     * alias_is_favorite, burst_group_id, burst_index, is_time_burst, alias_sort_time, and the micro-first and original-first files alias_micro_thumbnail and
     * alias_clear_thumbnail).
     */
    private static final String MEDIA_TABLE = "(SELECT cloud.*, "
            + ALIAS_HIDDEN + " AS alias_hidden, "
            + ALIAS_RUBBISH + " AS alias_rubbish, "
            + InternalContract.Cloud.ALIAS_CREATE_TIME + " AS alias_create_time, "
            + "STRFTIME('%Y%m%d', (" + InternalContract.Cloud.ALIAS_CREATE_TIME + ") / 1000, 'unixepoch', 'localtime')"
            + " AS alias_create_date, "
            + InternalContract.Cloud.ALIAS_SIZE_FIRST + " AS alias_micro_thumbnail, "
            + InternalContract.Cloud.ALIAS_CLEAR_FIRST + " AS alias_clear_thumbnail, "
            + InternalContract.Cloud.ALIAS_SYNC_STATE + " AS alias_sync_state, "
            + ALIAS_IS_FAVORITE + " AS alias_is_favorite, "
            + ALIAS_BURST_GROUP_ID + " AS burst_group_id, "
            + ALIAS_BURST_INDEX + " AS burst_index, "
            + "0 AS is_time_burst, "
            + InternalContract.Cloud.ALIAS_CREATE_TIME + " AS alias_sort_time"
            + " FROM cloud) AS cloud";
    /** MEDIA_TABLE over the cloud rows and the shared media, once known (pickerTable()). */
    private static volatile String sPickerTable;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = GalleryContract.AUTHORITY;
        sMatcher.addURI(authority, "gallery_cloud", CLOUD);
        sMatcher.addURI(authority, "gallery_cloud/#", CLOUD_ID);
        sMatcher.addURI(authority, "media", MEDIA);
        sMatcher.addURI(authority, "media/#", MEDIA_ID);
        sMatcher.addURI(authority, "media/all", MEDIA_ALL);
        sMatcher.addURI(authority, "media/owner_album", MEDIA_OWNER_ALBUM);
        sMatcher.addURI(authority, "media/owner_album_detail", MEDIA_OWNER_ALBUM);
        sMatcher.addURI(authority, "media/other_album", MEDIA_OWNER_ALBUM);
        sMatcher.addURI(authority, "media/picker", MEDIA_PICKER);
        sMatcher.addURI(authority, "album", ALBUM);
        sMatcher.addURI(authority, "album/#", ALBUM_ID);
        sMatcher.addURI(authority, "album/all", ALBUM_ALL);
        sMatcher.addURI(authority, "favorites", FAVORITES);
        sMatcher.addURI(authority, "share_image", SHARE_IMAGE);
        sMatcher.addURI(authority, "share_album", SHARE_ALBUM);
        sMatcher.addURI(authority, "cloudUser", CLOUD_USER);
        sMatcher.addURI(authority, "shareUser", SHARE_USER);
        sMatcher.addURI(authority, "userInfo", USER_INFO);
        sMatcher.addURI(authority, "cloudSetting", CLOUD_SETTING);
        sMatcher.addURI(authority, "face_info", FACE_INFO);
        sMatcher.addURI(authority, "face_cluster_info", FACE_CLUSTER_INFO);
        sMatcher.addURI(authority, "face_cluster_info/ignore", FACE_CLUSTER_IGNORED);
        sMatcher.addURI(authority, "face_info/all", FACE_ALL);
        sMatcher.addURI(authority, "face_info/unsynced", FACE_UNSYNCED);
        sMatcher.addURI(authority, "face_info/cover", FACE_COVER);
        sMatcher.addURI(authority, "persons", PERSONS);
        sMatcher.addURI(authority, "person", ONE_PERSON);
        sMatcher.addURI(authority, "group_info", GROUP_INFO);
        sMatcher.addURI(authority, "group_info/ordered", GROUP_INFO_ORDERED);
        sMatcher.addURI(authority, "group_image_info", GROUP_IMAGE_INFO);
        sMatcher.addURI(authority, "trash_bin", TRASH_BIN);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SupportSQLiteDatabase db() {
        return GalleryDBHelper.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * The people album's tables (faces, people, groups and their images) and the trash bin are entities of
     * gallery_sub.db; null for a URI of gallery.db.
     */
    private static Class<? extends Entity> entityOf(int match) {
        switch (match) {
            case FACE_INFO:
                return FaceInfo.class;
            case FACE_CLUSTER_INFO:
            case FACE_CLUSTER_IGNORED:
                return FaceClusterInfo.class;
            case GROUP_INFO:
            case GROUP_INFO_ORDERED:
                return GroupInfo.class;
            case GROUP_IMAGE_INFO:
                return GroupImageInfo.class;
            case TRASH_BIN:
                return TrashBinItem.class;
            default:
                return null;
        }
    }

    private SupportSQLiteDatabase db(int match) {
        return entityOf(match) == null ? db() : GalleryEntityManager.getInstance().getDatabase();
    }

    private static String table(int match) {
        Class<? extends Entity> entity = entityOf(match);
        return entity == null ? tableOf(match) : GalleryEntityManager.getInstance().getTableName(entity);
    }

    /** The table that a URI of this provider reads and writes, or null for a URI it does not serve. */
    public static String matchTableName(Uri uri) {
        int match = sMatcher.match(uri);
        return match == UriMatcher.NO_MATCH ? null : table(match);
    }

    /** What a query of the URI reads: the cloud and media URIs add their computed columns to the cloud table's. */
    private static String queryTable(int match) {
        switch (match) {
            case CLOUD:
            case CLOUD_ID:
            case MEDIA:
            case MEDIA_ID:
            case MEDIA_ALL:
            case MEDIA_OWNER_ALBUM:
                return MEDIA_TABLE;
            case MEDIA_PICKER:
                return pickerTable();
            default:
                return table(match);
        }
    }

    /**
     * What the picker reads: the media table over the cloud rows and the rows of the albums that others share with the
     * account (shareImage), these under their media ids (ShareMediaManager) and their albums' uniform ids
     * (ShareAlbumHelper), in the cloud table's columns.
     */
    private static String pickerTable() {
        if (sPickerTable == null) {
            List<String> cloud = new ArrayList<>();
            List<String> share = new ArrayList<>();
            for (TableColumn column : GalleryDBHelper.getInstance().getCloudColumns()) {
                String name = column.getName();
                cloud.add(name);
                // CAST gives the moved ids INTEGER affinity, so that a selection's text argument matches them
                share.add("_id".equals(name) ? "CAST(" + ShareMediaManager.SHARE_MEDIA_ID_BASE + " + _id AS INTEGER)"
                        : "localGroupId".equals(name) || "albumId".equals(name)
                        ? "CAST(" + Album.OTHER_SHARE_ALBUM_ID_BASE + " + localGroupId AS INTEGER)" : name);
            }
            sPickerTable = MEDIA_TABLE.replace(" FROM cloud) AS cloud", " FROM (SELECT " + TextUtils.join(", ", cloud)
                    + " FROM cloud UNION ALL SELECT " + TextUtils.join(", ", share) + " FROM shareImage) AS cloud) AS cloud");
        }
        return sPickerTable;
    }

    private static String tableOf(int match) {
        switch (match) {
            case FAVORITES:
                return "favorites";
            case SHARE_IMAGE:
                return "shareImage";
            case SHARE_ALBUM:
                return "shareAlbum";
            case CLOUD_USER:
                return "cloudUser";
            case SHARE_USER:
                return "shareUser";
            case USER_INFO:
                return "userInfo";
            case CLOUD_SETTING:
                return "cloudSetting";
            case ALBUM:
            case ALBUM_ID:
            case ALBUM_ALL:
                return "album";
            default:
                return "cloud";
        }
    }

    /** The row filter that the URI stands for, without the caller's selection. */
    private static String scopeOf(int match, Uri uri) {
        switch (match) {
            case CLOUD:
            case FAVORITES:
            case SHARE_IMAGE:
            case SHARE_ALBUM:
            case CLOUD_USER:
            case SHARE_USER:
            case USER_INFO:
            case CLOUD_SETTING:
            case FACE_INFO:
            case FACE_CLUSTER_INFO:
            case GROUP_INFO:
            case GROUP_IMAGE_INFO:
            case TRASH_BIN:
                return null;
            case CLOUD_ID:
                return "_id=?";
            case GROUP_INFO_ORDERED:
                // the groups that the people page shows
                return FaceDataManager.VISIBLE_GROUP;
            case FACE_CLUSTER_IGNORED:
                // the people and pets that the user ignored (IgnoreOperation), not removed
                return "visibilityType = 2 AND (localFlag IS NULL OR localFlag != 8)";
            case MEDIA:
                return MEDIA_TYPE + " AND " + NOT_DELETED + " AND " + NOT_HIDDEN_ALBUM + " AND " + NOT_SECRET;
            case MEDIA_PICKER:
                // the shared media have no album row
                return MEDIA_TYPE + " AND " + NOT_DELETED + " AND (" + NOT_HIDDEN_ALBUM + " OR localGroupId >= "
                        + Album.OTHER_SHARE_ALBUM_ID_BASE + ") AND " + NOT_SECRET;
            case MEDIA_ID:
                return MEDIA_TYPE + " AND " + NOT_DELETED + " AND _id=?";
            case MEDIA_ALL:
                return MEDIA_TYPE + " AND " + NOT_DELETED;
            case MEDIA_OWNER_ALBUM:
                return MEDIA_TYPE + " AND " + NOT_DELETED + " AND " + NOT_SECRET;
            case ALBUM:
                // Every album row: the scanner finds an album by its path even when it was deleted.
                return null;
            case ALBUM_ID:
                return "_id=?";
            case ALBUM_ALL:
                return NOT_DELETED;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The values of the scope's parameters (the id of an item URI) before the caller's. */
    private static String[] argsOf(int match, Uri uri, String[] selectionArgs) {
        if (match != CLOUD_ID && match != MEDIA_ID && match != ALBUM_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static String and(String scope, String selection) {
        if (TextUtils.isEmpty(scope)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? scope : "(" + scope + ") AND (" + selection + ")";
    }

    /** A face of a person (faces table alias n) that still counts. */
    private static final String VALID_FACE_OF = "(%1$s.faceFlag IS NULL OR %1$s.faceFlag NOT IN (4, 8, 512))";

    /**
     * The people and pets (face_info/all) in gallery_sub.db: one row a person or pet that is not removed (localFlag 8)
     * nor ignored (visibilityType 2) and has a face that still counts, with its cover face (the chosen coverFaceId
     * while it counts, else its first face) and its number of faces, in the columns of
     * FaceCursorHelper.FACE_PROJECTION plus clusterId.
     */
    static final String PEOPLE_TABLE = "(SELECT c._id AS _id, f.faceId AS faceId, f.mediaId AS mediaId,"
            + " f.mediaType AS mediaType, f.startTime AS startTime, f.endTime AS endTime,"
            + " f.keyFaceFrame AS keyFaceFrame, f.keyPoint AS keyPoint, f.angle AS angle, f.confidence AS confidence,"
            + " f.age AS age, f.smile AS smile, f.leftTopX AS leftTopX, f.leftTopY AS leftTopY,"
            + " f.rightBottomX AS rightBottomX, f.rightBottomY AS rightBottomY, c.clusterId AS groupId,"
            + " c.version AS version, c.relationType AS relationType, c.faceName AS faceName,"
            + " c.peopleContactJsonInfo AS peopleContactJsonInfo, c.relationText AS relationText,"
            + " c.syncFlag AS syncFlag, c.serverClusterId AS serverClusterId, f.serverId AS serverId,"
            + " f.faceFlag AS faceFlag, f.originGroupId AS originGroupId,"
            + " (SELECT COUNT(*) FROM FaceInfo n WHERE n.groupId = c.clusterId AND " + String.format(VALID_FACE_OF, "n")
            + ") AS faceCount, c.clusterType AS clusterType, c.clusterId AS clusterId"
            + " FROM FaceClusterInfo c JOIN FaceInfo f ON f.faceId = IFNULL("
            + "(SELECT n.faceId FROM FaceInfo n WHERE n.faceId = c.coverFaceId AND n.groupId = c.clusterId AND "
            + String.format(VALID_FACE_OF, "n") + "),"
            + " (SELECT n.faceId FROM FaceInfo n WHERE n.groupId = c.clusterId AND " + String.format(VALID_FACE_OF, "n")
            + " ORDER BY n.faceId LIMIT 1))"
            + " WHERE (c.localFlag IS NULL OR c.localFlag != 8) AND (c.visibilityType IS NULL OR c.visibilityType != 2))";

    /**
     * The people and pets, most faces first, each row joined with its cover's media by
     * FaceCursorHelper.resetCursor (a person whose cover media is gone is left out).
     */
    private Cursor queryPeople(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(PEOPLE_TABLE)
                .selection(selection, selectionArgs)
                .orderBy(TextUtils.isEmpty(sortOrder) ? "faceCount DESC, _id" : sortOrder);
        String limit = uri.getQueryParameter(GalleryContract.PARAM_LIMIT);
        if (!TextUtils.isEmpty(limit)) {
            builder.limit(limit);
        }
        MatrixCursor people = new MatrixCursor(FaceCursorHelper.FACE_CLOUD);
        try (Cursor cursor = GalleryEntityManager.getInstance().getDatabase().query(builder.create())) {
            FaceCursorHelper.resetCursor(cursor, people);
        }
        if (getContext() != null) {
            people.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return people;
    }

    /**
     * The persons (people, not pets) as the people lists read them: the rows of face_info/all in the columns asked
     * for, where peopleName is the person's name, faceX/Y/W/HScale the cover face's box (left, top, width, height as
     * fractions of the photo) and COUNT(*) the number of persons.
     */
    private Cursor queryPersons(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String people = "(clusterType IS NULL OR clusterType != 'PET')";
        Cursor rows = queryPeople(uri, TextUtils.isEmpty(selection) ? people : people + " AND (" + selection + ")",
                selectionArgs, sortOrder);
        String[] columns = projection != null ? projection : rows.getColumnNames();
        MatrixCursor persons = new MatrixCursor(columns);
        if (columns.length == 1 && "COUNT(*)".equalsIgnoreCase(columns[0])) {
            persons.addRow(new Object[]{rows.getCount()});
        } else {
            while (rows.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = personColumn(rows, columns[i]);
                }
                persons.addRow(row);
            }
        }
        rows.close();
        if (getContext() != null) {
            persons.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return persons;
    }

    /**
     * One person's photos (person; the first two arguments are the person's server id and local id, as the AI person
     * album's photo choice gives them, any others the selection's): a row a face of the person that still counts on a
     * visible photo, in the photos' sort order (by their columns), in SingleFaceCursorHelper's legacy columns: _id the
     * face's row, photo_id the photo's id, faceX/Y/W/HScale the face's box (left, top, width, height as fractions of
     * the photo), isFavorite, and the photo's other columns by their names.
     */
    private Cursor queryOnePerson(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String person = "groupId IN (SELECT clusterId FROM FaceClusterInfo WHERE serverClusterId = ? OR clusterId = ?)"
                + " AND " + String.format(VALID_FACE_OF, "FaceInfo");
        // photo id -> the person's faces on it {row id, leftTopX, leftTopY, rightBottomX, rightBottomY}
        Map<String, List<double[]>> faces = new HashMap<>();
        try (Cursor rows = GalleryEntityManager.getInstance().getDatabase().query(SupportSQLiteQueryBuilder
                .builder("FaceInfo").columns(new String[]{"mediaId", "_id", "leftTopX", "leftTopY", "rightBottomX",
                        "rightBottomY"}).selection(and(person, selection), selectionArgs).create())) {
            while (rows.moveToNext()) {
                faces.computeIfAbsent(rows.getString(0), id -> new ArrayList<>()).add(new double[]{rows.getLong(1),
                        rows.getDouble(2), rows.getDouble(3), rows.getDouble(4), rows.getDouble(5)});
            }
        }
        String[] columns = projection != null ? projection : SingleFaceCursorHelper.OLD_FACE_ALL_PROJECTION;
        MatrixCursor result = new MatrixCursor(columns);
        if (!faces.isEmpty()) {
            try (Cursor media = query(GalleryContract.Media.URI, null, "_id IN ?",
                    new String[]{TextUtils.join(",", faces.keySet())}, sortOrder)) {
                while (media.moveToNext()) {
                    for (double[] face : faces.get(media.getString(media.getColumnIndex("_id")))) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            row[i] = onePersonColumn(media, face, columns[i]);
                        }
                        result.addRow(row);
                    }
                }
            }
        }
        if (getContext() != null) {
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return result;
    }

    private static Object onePersonColumn(Cursor media, double[] face, String column) {
        switch (column) {
            case "_id":
                return (long) face[0];
            case "photo_id":
                return media.getLong(media.getColumnIndex("_id"));
            case "faceXScale":
                return face[1];
            case "faceYScale":
                return face[2];
            case "faceWScale":
                return face[3] - face[1];
            case "faceHScale":
                return face[4] - face[2];
            case "isFavorite":
                return media.getInt(media.getColumnIndex("alias_is_favorite"));
            default:
                int index = media.getColumnIndex(column);
                switch (index < 0 ? Cursor.FIELD_TYPE_NULL : media.getType(index)) {
                    case Cursor.FIELD_TYPE_NULL:
                        return null;
                    case Cursor.FIELD_TYPE_INTEGER:
                        return media.getLong(index);
                    case Cursor.FIELD_TYPE_FLOAT:
                        return media.getDouble(index);
                    case Cursor.FIELD_TYPE_BLOB:
                        return media.getBlob(index);
                    default:
                        return media.getString(index);
                }
        }
    }

    private static Object personColumn(Cursor row, String column) {
        switch (column) {
            case "peopleName":
                return row.getString(row.getColumnIndex("faceName"));
            case "faceXScale":
                return row.getFloat(row.getColumnIndex("leftTopX"));
            case "faceYScale":
                return row.getFloat(row.getColumnIndex("leftTopY"));
            case "faceWScale":
                return row.getFloat(row.getColumnIndex("rightBottomX")) - row.getFloat(row.getColumnIndex("leftTopX"));
            case "faceHScale":
                return row.getFloat(row.getColumnIndex("rightBottomY")) - row.getFloat(row.getColumnIndex("leftTopY"));
            default:
                int index = row.getColumnIndex(column);
                return index < 0 ? null : row.getString(index);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sMatcher.match(uri);
        if (match == FACE_ALL) {
            return queryPeople(uri, selection, selectionArgs, sortOrder);
        }
        if (match == FACE_UNSYNCED) {
            // the faces that the people push sends (FaceManager.buildQueryUnsyncedFace)
            return GalleryEntityManager.getInstance().getDatabase().query("SELECT * FROM ("
                    + FaceManager.buildQueryUnsyncedFace() + ")" + (selection == null ? "" : " WHERE " + selection),
                    selectionArgs == null ? new Object[0] : selectionArgs);
        }
        if (match == PERSONS) {
            return queryPersons(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (match == ONE_PERSON) {
            return queryOnePerson(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (match == FACE_COVER) {
            // the person or pet (the first argument is its clusterId) with its cover face, as the pins read it
            return queryPeople(uri, and("clusterId = ?", selection), selectionArgs, sortOrder);
        }
        String[] args = argsOf(match, uri, selectionArgs);
        String where = and(scopeOf(match, uri), selection);
        if (where != null && args != null && IN_LIST.matcher(where).find()) {
            List<String> expandedArgs = new ArrayList<>();
            where = expandInLists(where, args, expandedArgs);
            args = expandedArgs.toArray(new String[0]);
        }
        Matcher byIds = sortOrder == null ? null : INSTR_ORDER.matcher(sortOrder);
        if (byIds != null && byIds.matches()) {
            // "INSTR 12,34": the rows in the order of the listed ids (the lists' own order of their media)
            sortOrder = "INSTR(',' || ? || ',', ',' || _id || ',')";
            List<String> withIds = new ArrayList<>(args == null ? Collections.emptyList() : Arrays.asList(args));
            withIds.add(byIds.group(1).replace(" ", ""));
            args = withIds.toArray(new String[0]);
        }
        SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(queryTable(match))
                .columns(projection)
                .selection(where, args)
                .orderBy(match == GROUP_INFO_ORDERED && TextUtils.isEmpty(sortOrder)
                        ? "clientModifyTime DESC, _id DESC" : sortOrder);
        if (Boolean.parseBoolean(uri.getQueryParameter(GalleryContract.PARAM_REMOVE_DUPLICATE_ITEMS))) {
            // A row without sha1 stands for itself.
            builder.groupBy("IFNULL(sha1, _id)");
        }
        String limit = uri.getQueryParameter(GalleryContract.PARAM_LIMIT);
        if (!TextUtils.isEmpty(limit)) {
            builder.limit(limit);
        }
        Cursor cursor = db(match).query(builder.create());
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /** The media lists' order by their ids, {@code INSTR <id>,<id>,...}. */
    private static final Pattern INSTR_ORDER = Pattern.compile("INSTR\\s+([-0-9,\\s]*)", Pattern.CASE_INSENSITIVE);
    /** A list placeholder: {@code IN ?} or {@code IN (?)}, whose one argument is the whole list. */
    private static final Pattern IN_LIST = Pattern.compile("\\bIN\\s*\\(?\\s*\\?", Pattern.CASE_INSENSITIVE);
    private static final Pattern AFTER_IN = Pattern.compile("\\bIN\\s*(\\(\\s*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * The media pages pass a list of ids as the one argument of {@code IN ?} or {@code IN (?)}, joined by commas,
     * with or without parentheses ("1,2,3", "(-1)", "11,12,"; the photo page's and the that-year page's
     * selections): each such placeholder becomes one placeholder a value, with the values as their arguments;
     * every other placeholder keeps its argument.
     */
    static String expandInLists(String where, String[] args, List<String> expandedArgs) {
        StringBuilder sql = new StringBuilder();
        Matcher matcher = Pattern.compile("\\?").matcher(where);
        int argIndex = 0;
        int last = 0;
        while (matcher.find()) {
            String arg = argIndex < args.length ? args[argIndex] : null;
            argIndex++;
            sql.append(where, last, matcher.start());
            last = matcher.end();
            Matcher in = AFTER_IN.matcher(where.substring(0, matcher.start()));
            if (arg == null || !in.find()) {
                sql.append('?');
                expandedArgs.add(arg);
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String value : arg.replace("(", "").replace(")", "").split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            if (values.isEmpty()) {
                values.add("");
            }
            boolean inParentheses = in.group(1) != null;
            String placeholders = TextUtils.join(",", Collections.nCopies(values.size(), "?"));
            sql.append(inParentheses ? placeholders : "(" + placeholders + ")");
            expandedArgs.addAll(values);
        }
        sql.append(where.substring(last));
        for (; argIndex < args.length; argIndex++) {
            expandedArgs.add(args[argIndex]);
        }
        return sql.toString();
    }

    @Override
    public String getType(Uri uri) {
        switch (sMatcher.match(uri)) {
            case MEDIA_ID:
            case CLOUD_ID:
                return "vnd.android.cursor.item/gallery_media";
            case ALBUM_ID:
                return "vnd.android.cursor.item/gallery_album";
            case ALBUM:
            case ALBUM_ALL:
                return "vnd.android.cursor.dir/gallery_album";
            case UriMatcher.NO_MATCH:
                return null;
            default:
                return "vnd.android.cursor.dir/gallery_media";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sMatcher.match(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        switch (match) {
            case CLOUD:
            case FAVORITES:
            case SHARE_IMAGE:
            case SHARE_ALBUM:
            case CLOUD_USER:
            case SHARE_USER:
            case USER_INFO:
            case CLOUD_SETTING:
            case FACE_INFO:
            case FACE_CLUSTER_INFO:
            case GROUP_INFO:
            case GROUP_IMAGE_INFO:
            case TRASH_BIN:
                break;
            case MEDIA:
            case MEDIA_ALL:
            case MEDIA_OWNER_ALBUM:
            case MEDIA_PICKER:
                if (!row.containsKey("serverType")) {
                    throw new IllegalArgumentException("A media row needs serverType (1 image, 2 video)");
                }
                break;
            case ALBUM:
            case ALBUM_ALL:
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db(match).insert(table(match), SQLiteDatabase.CONFLICT_NONE, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        int count = db(match).update(table(match), SQLiteDatabase.CONFLICT_NONE, values,
                and(scopeOf(match, uri), selection), argsOf(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sMatcher.match(uri);
        int count = db(match).delete(table(match), and(scopeOf(match, uri), selection), argsOf(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(GalleryContract.AUTHORITY_URI, null);
        }
    }
}
