package com.miui.gallery.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.util.BurstFilterCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo page's items from rows of the gallery's media (a cursor of the cloud table's columns), opened from an
 * album or list (its id and name). Written from its subclasses (the loaders' sets): each position is a
 * {@link CloudItem} whose facts are read from the row; the columns are {@link #PROJECTION}'s unless a subclass
 * binds its own.
 */
public abstract class BaseCloudDataSet extends CursorDataSet {
    /** The columns that {@link #bindItem} reads, in this order. */
    public static final String[] PROJECTION = {"_id", "localFile", "thumbnailFile", "microthumbfile", "mimeType",
            "mixedDateTime", "size", "exifImageWidth", "exifImageLength", "exifOrientation", "duration", "fileName",
            "sha1", "serverId", "localGroupId", "location", "exifModel", "serverStatus", "description"};
    /** {@link #PROJECTION} with the rows' burst group (the media views' burst_group_id), for a set that folds bursts. */
    public static final String[] PROJECTION_WITH_BURST = java.util.Arrays.copyOf(PROJECTION, PROJECTION.length + 1);

    static {
        PROJECTION_WITH_BURST[PROJECTION.length] = "burst_group_id";
    }
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_LOCAL_FILE = 1;
    private static final int COLUMN_THUMBNAIL_FILE = 2;
    private static final int COLUMN_MICRO_THUMB_FILE = 3;
    private static final int COLUMN_MIME_TYPE = 4;
    private static final int COLUMN_TIME = 5;
    private static final int COLUMN_SIZE = 6;
    private static final int COLUMN_WIDTH = 7;
    private static final int COLUMN_HEIGHT = 8;
    private static final int COLUMN_ORIENTATION = 9;
    private static final int COLUMN_DURATION = 10;
    private static final int COLUMN_TITLE = 11;
    private static final int COLUMN_SHA1 = 12;
    private static final int COLUMN_SERVER_ID = 13;
    private static final int COLUMN_LOCAL_GROUP_ID = 14;
    private static final int COLUMN_LOCATION = 15;
    private static final int COLUMN_EXIF_MODEL = 16;
    private static final int COLUMN_SERVER_STATUS = 17;
    private static final int COLUMN_DESCRIPTION = 18;

    protected final long mAlbumId;
    protected final String mAlbumName;

    public BaseCloudDataSet(Cursor cursor, int initPos, long albumId, String albumName) {
        super(cursor, initPos);
        mAlbumId = albumId;
        mAlbumName = albumName;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /** Moves the cursor to the row of the position; false when there is no such row. */
    public boolean moveToPosition(int position) {
        return isValidate(position) && mCursor.moveToPosition(position);
    }

    @Override
    public int burstKeyIndex() {
        return isValidate() ? mCursor.getColumnIndex("burst_group_id") : -1;
    }

    @Override
    protected void bindItem(BaseDataItem item, int position) {
        if (!moveToPosition(position)) {
            return;
        }
        bindRow(item, mCursor);
        // A folded burst stands for all its shots: each shot is an item of its own row.
        if (mCursor instanceof BurstFilterCursor && ((BurstFilterCursor) mCursor).isBurstPosition(position)) {
            Cursor shots = ((BurstFilterCursor) mCursor).getWrappedCursor();
            List<BaseDataItem> group = new ArrayList<>();
            for (int row : ((BurstFilterCursor) mCursor).getBurstFirstPicCursorIndex(position)) {
                shots.moveToPosition(row);
                CloudItem shot = new CloudItem();
                bindRow(shot, shots);
                group.add(shot);
            }
            item.setBurstGroup(group);
            moveToPosition(position);
        }
    }

    /** Reads the facts of the cursor's current row into the item. */
    private static void bindRow(BaseDataItem item, Cursor cursor) {
        long id = cursor.getLong(COLUMN_ID);
        item.setKey(id)
                .setFilePath(cursor.getString(COLUMN_LOCAL_FILE))
                .setThumbPath(cursor.getString(COLUMN_THUMBNAIL_FILE))
                .setMicroPath(cursor.getString(COLUMN_MICRO_THUMB_FILE))
                .setMimeType(cursor.getString(COLUMN_MIME_TYPE))
                .setCreateTime(cursor.getLong(COLUMN_TIME))
                .setSize(cursor.getLong(COLUMN_SIZE))
                .setWidth(cursor.getInt(COLUMN_WIDTH))
                .setHeight(cursor.getInt(COLUMN_HEIGHT))
                .setOrientation(cursor.getInt(COLUMN_ORIENTATION))
                .setDuration(cursor.getInt(COLUMN_DURATION))
                .setTitle(cursor.getString(COLUMN_TITLE))
                .setServerId(cursor.getString(COLUMN_SERVER_ID))
                .setLocation(cursor.getString(COLUMN_LOCATION))
                .setExifModel(cursor.getString(COLUMN_EXIF_MODEL));
        if (item instanceof CloudItem) {
            ((CloudItem) item).setSha1(cursor.getString(COLUMN_SHA1));
            ((CloudItem) item).setLocalGroupId(cursor.getLong(COLUMN_LOCAL_GROUP_ID));
            // the secret album's rows (album -1000) are the private album's items
            item.setSecret(cursor.getLong(COLUMN_LOCAL_GROUP_ID) == -1000L);
            if (cursor.getColumnCount() > COLUMN_SERVER_STATUS) {
                ((CloudItem) item).setServerStatus(cursor.getString(COLUMN_SERVER_STATUS));
            }
            if (cursor.getColumnCount() > COLUMN_DESCRIPTION) {
                item.setDescription(cursor.getString(COLUMN_DESCRIPTION));
            }
        }
    }

    @Override
    public long getItemKey(int position) {
        return moveToPosition(position) ? mCursor.getLong(COLUMN_ID) : -1;
    }

    /** The original file, else the thumbnail, else the micro thumbnail of the row. */
    @Override
    public String getItemPath(int position) {
        if (!moveToPosition(position)) {
            return null;
        }
        for (int column : new int[]{COLUMN_LOCAL_FILE, COLUMN_THUMBNAIL_FILE, COLUMN_MICRO_THUMB_FILE}) {
            String path = mCursor.getString(column);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return null;
    }

    @Override
    protected long getAlbumIdForDelete() {
        return getAlbumId();
    }

    @Override
    protected String getAlbumNameForDelete() {
        return getAlbumName();
    }
}
