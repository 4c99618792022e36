/*
 * Maps one scene-tag row to and from the database. getTableColumns declares the 17 columns,
 * onInitFromCursor fills every field from a cursor row by the same names, and onConvertToContents
 * writes every field back into ContentValues. The three name lists must stay in step, because a
 * column added to one but not the others would be lost on read or on write. Callers build a row
 * with the four-argument constructor and then fill in the tag, confidence, region or time span,
 * date and flags through the setters before it is stored.
 */
package com.miui.gallery.assistant.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene tag that the image analysis found on a media item (table MediaScene of the gallery's entity
 * database): the media (cloud _id, type, path, size, date), the tag with its confidence, the tagged region
 * (heat map corners, point position), the time span for a video, the algorithm version and whether it is a
 * quick (preliminary) result.
 */
public class MediaScene extends Entity {
    private long mMediaId;
    private int mMediaType;
    private String mMediaPath;
    private long mFileSize;
    private long mDateTime;
    private int mSceneTag;
    private float mConfidence;
    private float mStartTime;
    private float mEndTime;
    private float mLeftTopX;
    private float mLeftTopY;
    private float mRightBottomX;
    private float mRightBottomY;
    private String mPointPosition;
    private int mResultFlag;
    private boolean mIsQuickResult;
    /**
     * Rows built in code carry version 2. A row read from the database takes the version it
     * stored, because onInitFromCursor overwrites this field and no setter changes it.
     */
    private int mVersion = 2;

    /**
     * Gives an empty row for onInitFromCursor to fill: numbers 0, path and point position null,
     * quick flag false, version 2.
     */
    public MediaScene() {
    }

    /** mediaType is 1 for a video, 0 for an image. */
    public MediaScene(long mediaId, int mediaType, String mediaPath, long fileSize) {
        // Only the media fields are set here. The tag, confidence, region, time span, date, point
        // position and result flag stay 0 or null until their setters run.
        mMediaId = mediaId;
        mMediaType = mediaType;
        mMediaPath = mediaPath;
        mFileSize = fileSize;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "mediaId", "INTEGER");
        addColumn(columns, "mediaType", "INTEGER");
        addColumn(columns, "mediaPath", "TEXT");
        addColumn(columns, "fileSize", "INTEGER");
        addColumn(columns, "dateTime", "INTEGER");
        addColumn(columns, "sceneTag", "INTEGER");
        addColumn(columns, "confidence", "REAL");
        addColumn(columns, "startTime", "REAL");
        addColumn(columns, "endTime", "REAL");
        addColumn(columns, "leftTopX", "REAL");
        addColumn(columns, "leftTopY", "REAL");
        addColumn(columns, "rightBottomX", "REAL");
        addColumn(columns, "rightBottomY", "REAL");
        // point_position and result_flag use underscores, unlike the other names, and the reader
        // and writer below must spell them the same way.
        addColumn(columns, "point_position", "TEXT");
        addColumn(columns, "result_flag", "INTEGER");
        addColumn(columns, "isQuickResult", "INTEGER");
        addColumn(columns, "version", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mMediaId = getLong(cursor, "mediaId");
        mMediaType = getInt(cursor, "mediaType");
        mMediaPath = getString(cursor, "mediaPath");
        mFileSize = getLong(cursor, "fileSize");
        mDateTime = getLong(cursor, "dateTime");
        mSceneTag = getInt(cursor, "sceneTag");
        mConfidence = getFloat(cursor, "confidence");
        mStartTime = getFloat(cursor, "startTime");
        mEndTime = getFloat(cursor, "endTime");
        mLeftTopX = getFloat(cursor, "leftTopX");
        mLeftTopY = getFloat(cursor, "leftTopY");
        mRightBottomX = getFloat(cursor, "rightBottomX");
        mRightBottomY = getFloat(cursor, "rightBottomY");
        mPointPosition = getString(cursor, "point_position");
        mResultFlag = getInt(cursor, "result_flag");
        // Any nonzero stored value reads back as true, so a row written with 1 gives true and a
        // row written with 0 gives false.
        mIsQuickResult = getInt(cursor, "isQuickResult") != 0;
        mVersion = getInt(cursor, "version");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("mediaId", mMediaId);
        values.put("mediaType", mMediaType);
        values.put("mediaPath", mMediaPath);
        values.put("fileSize", mFileSize);
        values.put("dateTime", mDateTime);
        values.put("sceneTag", mSceneTag);
        values.put("confidence", mConfidence);
        values.put("startTime", mStartTime);
        values.put("endTime", mEndTime);
        values.put("leftTopX", mLeftTopX);
        values.put("leftTopY", mLeftTopY);
        values.put("rightBottomX", mRightBottomX);
        values.put("rightBottomY", mRightBottomY);
        values.put("point_position", mPointPosition);
        values.put("result_flag", mResultFlag);
        // Written as 1 or 0 to fit the INTEGER column and the nonzero test on read.
        values.put("isQuickResult", mIsQuickResult ? 1 : 0);
        values.put("version", mVersion);
    }

    public long getMediaId() {
        return mMediaId;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public int getSceneTag() {
        return mSceneTag;
    }

    public void setSceneTag(int sceneTag) {
        mSceneTag = sceneTag;
    }

    /**
     * The scene list builder sets start and end time for video tags only; image rows leave both at
     * 0 and use the heat map corners instead.
     */
    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(float endTime) {
        mEndTime = endTime;
    }

    public void setConfidence(float confidence) {
        mConfidence = confidence;
    }

    public void setIsQuickResult(boolean isQuickResult) {
        mIsQuickResult = isQuickResult;
    }

    /**
     * The corners come in the same order as the columns: left-top x, left-top y, right-bottom x,
     * right-bottom y. No check is made that the left-top corner lies above and to the left of the
     * right-bottom one.
     */
    public void setHeatMapPos(float leftTopX, float leftTopY, float rightBottomX, float rightBottomY) {
        mLeftTopX = leftTopX;
        mLeftTopY = leftTopY;
        mRightBottomX = rightBottomX;
        mRightBottomY = rightBottomY;
    }

    public void setPointPosition(String pointPosition) {
        mPointPosition = pointPosition;
    }

    public void setDateTime(long dateTime) {
        mDateTime = dateTime;
    }

    public void setResultFlag(int resultFlag) {
        mResultFlag = resultFlag;
    }
}
