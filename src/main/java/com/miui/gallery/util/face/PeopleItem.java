package com.miui.gallery.util.face;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Objects;

/**
 * One person of a people cursor (PeopleCursorHelper.PROJECTION, as the persons uri answers it): its ids, name, the
 * files and face rectangle of its cover face, and what the AI image pages mark on it (whether it has an AI image and
 * that image's state).
 */
public class PeopleItem {
    private String mLocalId;
    private String mServerId;
    private String mName;
    private int mPictureCount;
    private String mMicroThumbFile;
    private String mThumbFile;
    private String mLocalFile;
    private float mFaceXScale;
    private float mFaceYScale;
    private float mFaceWScale;
    private float mFaceHScale;
    private int mExifOrientation;
    private long mCloudId;
    private long mSize;
    private boolean mHasAiImage;
    private int mAiImageStatus;

    public static PeopleItem fromCursor(Cursor cursor) {
        PeopleItem item = new PeopleItem();
        item.mLocalId = string(cursor, "groupId");
        item.mServerId = string(cursor, "serverClusterId");
        item.mName = string(cursor, "peopleName");
        item.mMicroThumbFile = string(cursor, "microthumbfile");
        item.mThumbFile = string(cursor, "thumbnailFile");
        item.mLocalFile = string(cursor, "localFile");
        item.mFaceXScale = number(cursor, "faceXScale");
        item.mFaceYScale = number(cursor, "faceYScale");
        item.mFaceWScale = number(cursor, "faceWScale");
        item.mFaceHScale = number(cursor, "faceHScale");
        item.mExifOrientation = (int) number(cursor, "exifOrientation");
        int mediaId = cursor.getColumnIndex("mediaId");
        item.mCloudId = mediaId < 0 || cursor.isNull(mediaId) ? 0 : cursor.getLong(mediaId);
        int size = cursor.getColumnIndex("size");
        item.mSize = size < 0 || cursor.isNull(size) ? 0 : cursor.getLong(size);
        return item;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static float number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0f : cursor.getFloat(index);
    }

    public String getLocalId() {
        return mLocalId;
    }

    /** The person's server id; its local id while it has none yet. */
    public String getServerId() {
        return TextUtils.isEmpty(mServerId) ? mLocalId : mServerId;
    }

    public String getName() {
        return mName;
    }

    public int getPictureCount() {
        return mPictureCount;
    }

    public void setPictureCount(int pictureCount) {
        mPictureCount = pictureCount;
    }

    public String getMicroThumbFile() {
        return mMicroThumbFile;
    }

    public String getThumbFile() {
        return mThumbFile;
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    public float getFaceXScale() {
        return mFaceXScale;
    }

    public float getFaceYScale() {
        return mFaceYScale;
    }

    public float getFaceWScale() {
        return mFaceWScale;
    }

    public float getFaceHScale() {
        return mFaceHScale;
    }

    /** The cloud row of the cover face's photo. */
    public long getCloudId() {
        return mCloudId;
    }

    /** The size of the cover face's photo file. */
    public long getSize() {
        return mSize;
    }

    public int getExifOrientation() {
        return mExifOrientation;
    }

    public boolean isHasAiImage() {
        return mHasAiImage;
    }

    public void setHasAiImage(boolean hasAiImage) {
        mHasAiImage = hasAiImage;
    }

    public int getAiImageStatus() {
        return mAiImageStatus;
    }

    public void setAiImageStatus(int aiImageStatus) {
        mAiImageStatus = aiImageStatus;
    }

    /** The same person: the same local and server ids. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PeopleItem)) {
            return false;
        }
        PeopleItem other = (PeopleItem) o;
        return Objects.equals(mLocalId, other.mLocalId) && Objects.equals(mServerId, other.mServerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLocalId, mServerId);
    }
}
