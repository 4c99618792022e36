/*
 * Maps one face row to fields and back. getTableColumns declares the columns, onConvertToContents
 * writes each stored field under its column name, and onInitFromCursor and fromCursor read rows
 * back through readFrom, which skips any column the cursor does not hold. The two float arrays
 * travel as JSON text: GsonUtils writes them and parseFloats splits them back. readFrom does not
 * read version, so both cursor paths read it themselves, and only fromCursor also takes the row
 * id.
 */
package com.miui.gallery.assistant.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One face found in one image or video: table FaceInfo of gallery_sub.db. groupId is the face's
 * cluster (FaceClusterInfo.clusterId), originGroupId the cluster that the algorithm first gave it,
 * serverId the media's server id; faceFlag 4, 8 and 512 mark faces that no longer count (a deleted
 * image sets 4). angle and keyPoint are stored as JSON arrays, e.g. "[10.0,-20.0,30.0]". localFlag is
 * the face's sync state (1: it came with a person of the cloud). faceName, relationType and
 * relationText are the person's, read from a row that joins the cluster's columns; they are not stored.
 */
public class FaceInfo extends Entity {
    /**
     * Each field from here to mLocalFlag, plus mVersion, has a column of the same name in
     * getTableColumns. The exceptions are mKeyFaceFrameIndex (keyFaceFrame), mAangle (angle) and
     * mImageServerId (serverId).
     */
    public long mFaceId;
    public long mMediaId;
    public int mMediaType;
    public float mStartTime;
    public float mEndTime;
    public int mKeyFaceFrameIndex;
    /**
     * Null when the stored text is NULL, "null" or at most two characters long such as "[]"; see
     * parseFloats.
     */
    public float[] mKeyPoint;
    public float[] mAangle;
    public float mConfidence;
    public int mAge;
    public int mSmile;
    public float mLeftTopX;
    public float mLeftTopY;
    public float mRightBottomX;
    public float mRightBottomY;
    public long mGroupId;
    public String mOriginGroupId;
    public long mImageServerId;
    public int mFaceFlag;
    public int mGender;
    public float mGenderProb;
    /**
     * isPet compares this with "PET". A cursor without a faceType column may fill it from
     * clusterType instead.
     */
    public String mFaceType;
    public int mLocalFlag;
    /**
     * These three fields are filled only by readFrom when the cursor holds their columns;
     * onConvertToContents writes none of them.
     */
    public String mFaceName;
    public int mRelationType;
    public String mRelationText;
    /** The face analysis that found the face: 1, the version whose results the processed counts read. */
    public int mVersion = 1;

    /**
     * Used by fromCursor. Every field starts at its Java default (0, 0.0f or null) except
     * mVersion, which starts at 1.
     */
    public FaceInfo() {
    }

    /**
     * The arguments come as media id, then face id, the reverse of the field order, so callers
     * must not swap them.
     */
    public FaceInfo(long mediaId, long faceId, int mediaType) {
        mMediaId = mediaId;
        mFaceId = faceId;
        mMediaType = mediaType;
    }

    public long getFaceId() {
        return mFaceId;
    }

    public void setFaceId(long faceId) {
        mFaceId = faceId;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public void setMediaId(long mediaId) {
        mMediaId = mediaId;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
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

    public int getKeyFaceFrameIndex() {
        return mKeyFaceFrameIndex;
    }

    public void setKeyFaceFrameIndex(int keyFaceFrameIndex) {
        mKeyFaceFrameIndex = keyFaceFrameIndex;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes what
     * onConvertToContents writes next.
     */
    public float[] getKeyPoint() {
        return mKeyPoint;
    }

    public void setKeyPoint(float[] keyPoint) {
        mKeyPoint = keyPoint;
    }

    public float[] getAangle() {
        return mAangle;
    }

    public void setAangle(float[] angle) {
        mAangle = angle;
    }

    public float getConfidence() {
        return mConfidence;
    }

    public void setConfidence(float confidence) {
        mConfidence = confidence;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public int getSmile() {
        return mSmile;
    }

    public void setSmile(int smile) {
        mSmile = smile;
    }

    /**
     * The four corner fields have no single setters; setFacePos sets all of them together.
     */
    public float getLeftTopX() {
        return mLeftTopX;
    }

    public float getLeftTopY() {
        return mLeftTopY;
    }

    public float getRightBottomX() {
        return mRightBottomX;
    }

    public float getRightBottomY() {
        return mRightBottomY;
    }

    /**
     * The face's rectangle in the image: left top and right bottom corners.
     */
    public void setFacePos(float leftTopX, float leftTopY, float rightBottomX, float rightBottomY) {
        mLeftTopX = leftTopX;
        mLeftTopY = leftTopY;
        mRightBottomX = rightBottomX;
        mRightBottomY = rightBottomY;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public int getLocalFlag() {
        return mLocalFlag;
    }

    public void setLocalFlag(int localFlag) {
        mLocalFlag = localFlag;
    }

    public String getFaceName() {
        return mFaceName;
    }

    public void setFaceName(String faceName) {
        mFaceName = faceName;
    }

    /**
     * No setter here; the value comes from readFrom or from a direct write to the public field.
     */
    public int getRelationType() {
        return mRelationType;
    }

    public String getRelationText() {
        return mRelationText;
    }

    /**
     * Set only by readFrom or a direct field write. It is text, unlike the numeric mGroupId.
     */
    public String getOriginGroupId() {
        return mOriginGroupId;
    }

    public long getImageServerId() {
        return mImageServerId;
    }

    public int getFaceFlag() {
        return mFaceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        mFaceFlag = faceFlag;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public float getGenderProb() {
        return mGenderProb;
    }

    public void setGenderProb(float genderProb) {
        mGenderProb = genderProb;
    }

    public String getFaceType() {
        return mFaceType;
    }

    public void setFaceType(String faceType) {
        mFaceType = faceType;
    }

    /**
     * False when mFaceType is null, because the literal is the receiver of equals.
     */
    public boolean isPet() {
        return "PET".equals(mFaceType);
    }

    /**
     * Declares 24 columns in the same order that onConvertToContents puts them. A new stored field
     * needs an entry here, in onConvertToContents and in readFrom, or it is not written or not
     * read back.
     */
    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "faceId", "INTEGER");
        addColumn(columns, "mediaId", "INTEGER");
        addColumn(columns, "mediaType", "INTEGER");
        addColumn(columns, "startTime", "REAL");
        addColumn(columns, "endTime", "REAL");
        addColumn(columns, "keyFaceFrame", "INTEGER");
        addColumn(columns, "keyPoint", "TEXT");
        addColumn(columns, "angle", "TEXT");
        addColumn(columns, "confidence", "REAL");
        addColumn(columns, "age", "INTEGER");
        addColumn(columns, "smile", "INTEGER");
        addColumn(columns, "leftTopX", "REAL");
        addColumn(columns, "leftTopY", "REAL");
        addColumn(columns, "rightBottomX", "REAL");
        addColumn(columns, "rightBottomY", "REAL");
        addColumn(columns, "groupId", "INTEGER");
        addColumn(columns, "originGroupId", "TEXT");
        addColumn(columns, "serverId", "INTEGER");
        addColumn(columns, "faceFlag", "INTEGER");
        addColumn(columns, "gender", "INTEGER");
        addColumn(columns, "genderProb", "REAL");
        addColumn(columns, "faceType", "TEXT");
        addColumn(columns, "localFlag", "INTEGER");
        addColumn(columns, "version", "INTEGER");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // readFrom leaves any field whose column is missing untouched, so an instance that is read
        // twice keeps the earlier values of those fields.
        readFrom(this, cursor);
        // Without a version column, mVersion keeps its current value, which is 1 for a new
        // instance.
        if (has(cursor, "version")) mVersion = getInt(cursor, "version");
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        // Neither the row id nor the joined person fields are put here; only the 24 declared
        // columns are.
        values.put("faceId", mFaceId);
        values.put("mediaId", mMediaId);
        values.put("mediaType", mMediaType);
        values.put("startTime", mStartTime);
        values.put("endTime", mEndTime);
        values.put("keyFaceFrame", mKeyFaceFrameIndex);
        // A null array becomes SQL NULL. Otherwise Gson writes a JSON array such as "[1.5,2.0]",
        // which parseFloats splits back into the same two floats.
        values.put("keyPoint", mKeyPoint == null ? null : GsonUtils.toString(mKeyPoint));
        values.put("angle", mAangle == null ? null : GsonUtils.toString(mAangle));
        values.put("confidence", mConfidence);
        values.put("age", mAge);
        values.put("smile", mSmile);
        values.put("leftTopX", mLeftTopX);
        values.put("leftTopY", mLeftTopY);
        values.put("rightBottomX", mRightBottomX);
        values.put("rightBottomY", mRightBottomY);
        values.put("groupId", mGroupId);
        values.put("originGroupId", mOriginGroupId);
        values.put("serverId", mImageServerId);
        values.put("faceFlag", mFaceFlag);
        values.put("gender", mGender);
        values.put("genderProb", mGenderProb);
        values.put("faceType", mFaceType);
        values.put("localFlag", mLocalFlag);
        values.put("version", mVersion);
    }

    /**
     * A face from the cursor's current row, read by column name: columns that the cursor does not
     * hold keep their defaults, so the face projections of the face helpers (which add the
     * cluster's columns) read as well as a full row. Returns null for a null or closed cursor.
     */
    public static FaceInfo fromCursor(Cursor cursor) {
        // A closed cursor cannot be read, so this case gives null before any column lookup.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        FaceInfo info = new FaceInfo();
        // The row id is set only when the cursor holds the ID column; otherwise mId is left as the
        // new instance has it.
        if (cursor.getColumnIndex(ID) != -1) {
            info.mId = getLong(cursor, ID);
        }
        readFrom(info, cursor);
        if (has(cursor, "version")) info.mVersion = getInt(cursor, "version");
        return info;
    }

    /**
     * Shared by both cursor paths. Each column is read only when the cursor holds it, so a narrow
     * projection fills just its own fields and leaves the rest at their defaults.
     */
    private static void readFrom(FaceInfo info, Cursor cursor) {
        if (has(cursor, "faceId")) info.mFaceId = getLong(cursor, "faceId");
        if (has(cursor, "mediaId")) info.mMediaId = getLong(cursor, "mediaId");
        if (has(cursor, "mediaType")) info.mMediaType = getInt(cursor, "mediaType");
        if (has(cursor, "startTime")) info.mStartTime = getFloat(cursor, "startTime");
        if (has(cursor, "endTime")) info.mEndTime = getFloat(cursor, "endTime");
        if (has(cursor, "keyFaceFrame")) info.mKeyFaceFrameIndex = getInt(cursor, "keyFaceFrame");
        if (has(cursor, "keyPoint")) info.mKeyPoint = parseFloats(getString(cursor, "keyPoint"));
        if (has(cursor, "angle")) info.mAangle = parseFloats(getString(cursor, "angle"));
        if (has(cursor, "confidence")) info.mConfidence = getFloat(cursor, "confidence");
        if (has(cursor, "age")) info.mAge = getInt(cursor, "age");
        if (has(cursor, "smile")) info.mSmile = getInt(cursor, "smile");
        if (has(cursor, "leftTopX")) info.mLeftTopX = getFloat(cursor, "leftTopX");
        if (has(cursor, "leftTopY")) info.mLeftTopY = getFloat(cursor, "leftTopY");
        if (has(cursor, "rightBottomX")) info.mRightBottomX = getFloat(cursor, "rightBottomX");
        if (has(cursor, "rightBottomY")) info.mRightBottomY = getFloat(cursor, "rightBottomY");
        if (has(cursor, "groupId")) info.mGroupId = getLong(cursor, "groupId");
        if (has(cursor, "originGroupId")) info.mOriginGroupId = getString(cursor, "originGroupId");
        if (has(cursor, "serverId")) info.mImageServerId = getLong(cursor, "serverId");
        if (has(cursor, "faceFlag")) info.mFaceFlag = getInt(cursor, "faceFlag");
        if (has(cursor, "gender")) info.mGender = getInt(cursor, "gender");
        if (has(cursor, "genderProb")) info.mGenderProb = getFloat(cursor, "genderProb");
        // With both columns present, faceType wins; clusterType is read only when faceType is
        // absent, as in rows that carry the cluster's columns.
        if (has(cursor, "faceType")) info.mFaceType = getString(cursor, "faceType");
        else if (has(cursor, "clusterType")) info.mFaceType = getString(cursor, "clusterType");
        if (has(cursor, "localFlag")) info.mLocalFlag = getInt(cursor, "localFlag");
        // Present only in rows joined with the person's cluster, so the fields stay null or 0 for
        // a plain FaceInfo row.
        if (has(cursor, "faceName")) info.mFaceName = getString(cursor, "faceName");
        if (has(cursor, "relationType")) info.mRelationType = getInt(cursor, "relationType");
        if (has(cursor, "relationText")) info.mRelationText = getString(cursor, "relationText");
    }

    /**
     * getColumnIndex gives -1 for a column that is not in the cursor's projection.
     */
    private static boolean has(Cursor cursor, String column) {
        return cursor.getColumnIndex(column) != -1;
    }

    /**
     * Reads back the JSON text of a float array without a JSON parser, by stripping the brackets
     * and splitting on commas.
     */
    private static float[] parseFloats(String json) {
        // The length check turns "[]" into null rather than a zero-length array, so an empty
        // stored array and a missing one read the same.
        if (json == null || json.length() <= 2 || "null".equals(json)) {
            return null;
        }
        // Drops the first and last characters (the brackets) and splits on commas:
        // "[10.0,-20.0,30.0]" gives "10.0", "-20.0" and "30.0", so the result is {10.0f, -20.0f,
        // 30.0f}.
        String[] parts = json.substring(1, json.length() - 1).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // trim accepts spaces after the commas, as in "[1.0, 2.0]". A part that is not a
            // number makes Float.parseFloat throw NumberFormatException, which leaves this method
            // and its caller.
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}
