/*
 * Holds one media item's sound-search record and maps it to and from a database row through the
 * Entity base class. getTableColumns declares the column names and types, onInitFromCursor reads a
 * row back into the fields, and onConvertToContents writes the fields into ContentValues for
 * storage. All three methods use the same eight column names, so renaming a column in one means
 * renaming it in the other two.
 */
package com.miui.gallery.search.sound;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and can be set directly, by the full constructor, or by onInitFromCursor; the
 * getters expose only some of them.
 */
public class SoundResult extends Entity {
    public int mediaId;
    public String sha1;
    public String path;
    public int soundCode;
    public int flag;
    public String timeStamp;
    public String mimeType;
    public long duration;

    /**
     * Leaves every field at its default (0 or null) so the entity can be filled later from a
     * cursor.
     */
    public SoundResult() {

    }

    public SoundResult(int mediaId, String sha1, String path, int soundCode, int flag, String timeStamp, String mimeType, long duration) {
        this.mediaId = mediaId;
        this.sha1 = sha1;
        this.path = path;
        this.soundCode = soundCode;
        this.flag = flag;
        this.timeStamp = timeStamp;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // Names here must match the keys used when reading and writing rows below.
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "mediaId", "INTEGER");
        addColumn(columns, "sha1", "TEXT");
        addColumn(columns, "path", "TEXT");
        addColumn(columns, "soundCode", "INTEGER");
        addColumn(columns, "flag", "INTEGER");
        addColumn(columns, "timeStamp", "TEXT");
        addColumn(columns, "mimeType", "TEXT");
        addColumn(columns, "duration", "TEXT");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // Each field is looked up by column name, so the cursor must include all eight columns.
        this.mediaId = getInt(cursor, "mediaId");
        this.sha1 = getString(cursor, "sha1");
        this.path = getString(cursor, "path");
        this.soundCode = getInt(cursor, "soundCode");
        this.flag = getInt(cursor, "flag");
        this.timeStamp = getString(cursor, "timeStamp");
        this.mimeType = getString(cursor, "mimeType");
        this.duration = getLong(cursor, "duration");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        // Null string fields are put into the values as null.
        values.put("mediaId", this.mediaId);
        values.put("sha1", this.sha1);
        values.put("path", this.path);
        values.put("soundCode", this.soundCode);
        values.put("flag", this.flag);
        values.put("timeStamp", this.timeStamp);
        values.put("mimeType", this.mimeType);
        values.put("duration", duration);
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }
}
