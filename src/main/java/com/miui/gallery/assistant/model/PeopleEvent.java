/*
 * Maps one people-event row to and from the database. getTableColumns declares seven columns,
 * onInitFromCursor reads each one back by the same name, and onConvertToContents writes each one
 * out, so the three name lists must stay in step. The constructor fixes the media id, media type
 * and event type, which have no setters. The time span, people count and people list are filled in
 * afterwards through their setters.
 */
package com.miui.gallery.assistant.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * An event between people that the face clustering found in a media item (table PeopleEvent):
 * its type (1 face to face, 0 a face inserted), when it happens (start and end, in seconds of a
 * video), how many people take part and their cluster ids, joined with ','.
 */
public class PeopleEvent extends Entity {
    private long mMediaId;
    /** 1 for a video, 0 for an image. */
    private int mMediaType;
    private int mEventType;
    private float mStartTime;
    private float mEndTime;
    private int mPeopleCount;
    private String mPeopleList;

    public PeopleEvent() {
    }

    /**
     * Start time, end time and count stay 0, and the people list stays null, until their setters
     * run.
     */
    public PeopleEvent(long mediaId, int mediaType, int eventType) {
        mMediaId = mediaId;
        mMediaType = mediaType;
        mEventType = eventType;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public int getEventType() {
        return mEventType;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public void setEndTime(float endTime) {
        mEndTime = endTime;
    }

    public int getPeopleCount() {
        return mPeopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        mPeopleCount = peopleCount;
    }

    public String getPeopleList() {
        return mPeopleList;
    }

    public void setPeopleList(String peopleList) {
        mPeopleList = peopleList;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "mediaId", "INTEGER");
        addColumn(columns, "mediaType", "INTEGER");
        addColumn(columns, "eventType", "INTEGER");
        addColumn(columns, "startTime", "REAL");
        addColumn(columns, "endTime", "REAL");
        addColumn(columns, "peopleCount", "INTEGER");
        addColumn(columns, "peopleList", "TEXT");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mMediaId = getLong(cursor, "mediaId");
        mMediaType = getInt(cursor, "mediaType");
        mEventType = getInt(cursor, "eventType");
        // The times are read as doubles, with 0 passed as the fallback, and narrowed to float to
        // match the float fields written to the REAL columns.
        mStartTime = (float) getDoubleDefault(cursor, "startTime", 0);
        mEndTime = (float) getDoubleDefault(cursor, "endTime", 0);
        mPeopleCount = getInt(cursor, "peopleCount");
        mPeopleList = getString(cursor, "peopleList");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("mediaId", mMediaId);
        values.put("mediaType", mMediaType);
        values.put("eventType", mEventType);
        values.put("startTime", mStartTime);
        values.put("endTime", mEndTime);
        values.put("peopleCount", mPeopleCount);
        // The list is written exactly as given, so a null list is stored as null, and nothing
        // checks the count against the number of ids in the list.
        values.put("peopleList", mPeopleList);
    }
}
