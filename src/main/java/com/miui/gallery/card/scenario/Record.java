/*
 * Maps one scenario result to and from a row of the Record table through the Entity base class.
 * getTableColumns declares the columns, onConvertToContents writes the fields into ContentValues,
 * and onInitFromCursor reads them back under the same column names. The media id list is stored as
 * JSON text through GsonUtils, and a null list stays null in both directions. A record built by
 * the four-argument constructor holds card id 0 until setCardId is called.
 */
package com.miui.gallery.card.scenario;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scenario found in one run (table Record of the gallery's entity database): the scenario, the
 * time range that it looked at, the media ids that it took and the card that was made of them. A
 * scenario reads its earlier records so that it offers one time range only once.
 */
public class Record extends Entity {
    public static final String SCENARIO_ID = "scenarioId";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String MEDIA_IDS = "mediaIds";
    public static final String CARD_ID = "cardId";
    public static final String CREATE_TIME = "createTime";

    private int mScenarioId;
    private long mStartTime;
    private long mEndTime;
    private List<Long> mMediaIds;
    private long mCardId;
    private long mCreateTime;

    /**
     * Leaves every field at its default value until onInitFromCursor fills it from a row.
     */
    public Record() {
    }

    /**
     * The create time is the wall-clock time when the record is built, not when it is inserted,
     * and the card id stays 0 here.
     */
    public Record(int scenarioId, long startTime, long endTime, List<Long> mediaIds) {
        mScenarioId = scenarioId;
        mStartTime = startTime;
        mEndTime = endTime;
        mMediaIds = mediaIds;
        mCreateTime = System.currentTimeMillis();
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // Each name here must match the keys used by onInitFromCursor and onConvertToContents, or
        // that field is read or written as missing.
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, SCENARIO_ID, "INTEGER");
        addColumn(columns, START_TIME, "INTEGER");
        addColumn(columns, END_TIME, "INTEGER");
        addColumn(columns, MEDIA_IDS, "TEXT");
        addColumn(columns, CARD_ID, "INTEGER");
        addColumn(columns, CREATE_TIME, "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mScenarioId = getInt(cursor, SCENARIO_ID);
        mStartTime = getLong(cursor, START_TIME);
        mEndTime = getLong(cursor, END_TIME);
        String mediaIds = getString(cursor, MEDIA_IDS);
        // A NULL column gives a null list rather than an empty one, and text such as [12,15] gives
        // the list 12, 15.
        mMediaIds = mediaIds == null ? null : GsonUtils.getArray(mediaIds, Long.class);
        mCardId = getLong(cursor, CARD_ID);
        mCreateTime = getLong(cursor, CREATE_TIME);
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put(SCENARIO_ID, mScenarioId);
        values.put(START_TIME, mStartTime);
        values.put(END_TIME, mEndTime);
        // A null list is written as SQL NULL, so it reads back as null.
        values.put(MEDIA_IDS, mMediaIds == null ? null : GsonUtils.toJson(mMediaIds));
        values.put(CARD_ID, mCardId);
        values.put(CREATE_TIME, mCreateTime);
    }

    public int getScenarioId() {
        return mScenarioId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Returns the held list itself, so a caller that changes it also changes this record.
     */
    public List<Long> getMediaIds() {
        return mMediaIds;
    }

    public long getCardId() {
        return mCardId;
    }

    /**
     * Is called once the card has a row id, and that must happen before the record is inserted for
     * the link to be stored.
     */
    public void setCardId(long cardId) {
        mCardId = cardId;
    }
}
