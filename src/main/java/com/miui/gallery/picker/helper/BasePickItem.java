package com.miui.gallery.picker.helper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.util.BaseFileMimeUtil;

/**
 * Parcelable description of one picked entry, a media item or an album group entry. Its identity
 * is the media id.
 */
public class BasePickItem implements Parcelable {

    public static final Creator<BasePickItem> CREATOR = new Creator<BasePickItem>() {
        @Override
        public BasePickItem createFromParcel(Parcel in) {
            return new BasePickItem(in);
        }

        @Override
        public BasePickItem[] newArray(int size) {
            return new BasePickItem[size];
        }
    };

    public long mMediaId = 0;
    /**
     * Stays -1 and size stays 0 unless the six-argument constructor is used; the id-only and group
     * constructors leave them unset.
     */
    public long mDuration = -1;

    public String mThumbnailPath;

    public Uri mDownloadUri;
    public long mSize;
    public String mServerId;
    public String mMimeType;
    public String mFaceGroupId;
    public String mFaceId;
    public FaceRegionRectF mFaceRegionRectF;

    // Album Group
    public String mAlbumGroupId;
    public WidgetAlbumType mWidgetAlbumType;

    /**
     * Create PickedItem.
     * @param id media id of the item
     * @param duration duration
     * @param path  local file path
     * @param downloadUri download uri
     * @param size  file size of the item
     * @param mimeType mimetype
     */
    public BasePickItem(long id, long duration, String path, Uri downloadUri, long size, String mimeType) {
        mMediaId = id;
        mDuration = duration;
        mThumbnailPath = path;
        mDownloadUri = downloadUri;
        mSize = size;
        mMimeType = mimeType;
    }

    public BasePickItem(long id) {
        mMediaId = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field means changing both methods, or every later field is read as the wrong
     * thing.
     */
    public BasePickItem(Parcel in) {
        mMediaId = in.readLong();
        mDuration = in.readLong();
        mThumbnailPath = in.readString();
        // Pairs with Uri.writeToParcel below, which also handles a null uri, so a missing download
        // uri reads back as null.
        mDownloadUri = Uri.CREATOR.createFromParcel(in);
        mSize = in.readLong();
        mServerId = in.readString();
        mMimeType = in.readString();
        mFaceGroupId = in.readString();
        mFaceId = in.readString();
        mFaceRegionRectF = in.readParcelable(FaceRegionRectF.class.getClassLoader());
        mAlbumGroupId = in.readString();
        int tempType = in.readInt();
        WidgetAlbumType[] types = WidgetAlbumType.values();
        // The int is an enum ordinal, so inserting or reordering WidgetAlbumType constants changes
        // which type is read back. Any out-of-range value becomes ALBUM, including the -1 written
        // for a null type, so null does not survive a round trip.
        mWidgetAlbumType = (tempType >= 0 && tempType < types.length) ? types[tempType] : WidgetAlbumType.ALBUM;
    }

    public BasePickItem(String group, WidgetAlbumType groupType, long id, String path) {
        mAlbumGroupId = group;
        mWidgetAlbumType = groupType;
        mMediaId = id;
        mThumbnailPath = path;
    }

    @Override
    public String toString() {
        return "BasePickItem { mId = " + mMediaId + " }";
    }

    /**
     * The size of the picked item.
     *
     * @return The file size of the picked item.
     */
    public long getSize() {
        return mSize;
    }

    /**
     * The download uri of the picked item.
     *
     * @return The download uri of the picked item.
     */
    public Uri getDownloadUri() {
        return mDownloadUri;
    }

    /**
     * The ID of the picked item.
     *
     * @return The ID of the picked item.
     */
    public long getId() {
        return mMediaId;
    }

    /**
     * The duration of the picked video item.
     *
     * @return The duration of the picked video item.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * The thumbnail path of the picked item.
     *
     * @return The thumbnail path of the picked item.
     */
    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    /**
     * The server id of the picked item.
     *
     * @return The server id of the picked item.
     */
    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public String getGroupFaceId() {
        return mFaceGroupId;
    }

    public void setFaceGroupId(String mFaceId) {
        this.mFaceGroupId = mFaceId;
    }

    public void setFaceId(String mFaceId) {
        this.mFaceId = mFaceId;
    }

    public FaceRegionRectF getFaceRegionRectF() {
        return mFaceRegionRectF;
    }

    public void setFaceRegionRectF(FaceRegionRectF faceRegionRectF) {
        mFaceRegionRectF = faceRegionRectF;
    }

    public String getAlbumGroupId() {
        return mAlbumGroupId;
    }

    public WidgetAlbumType getAlbumGroupType() {
        return mWidgetAlbumType;
    }

    public boolean isImage() {
        return BaseFileMimeUtil.isImageFromMimeType(mMimeType);
    }

    public boolean isVideo() {
        return BaseFileMimeUtil.isVideoFromMimeType(mMimeType);
    }

    @Override
    public int hashCode() {
        // Hashes the media id only, matching equals. Two items with the same id but different
        // paths or sizes count as one entry in a set or map key.
        return Long.hashCode(mMediaId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        BasePickItem item = (BasePickItem) obj;
        return mMediaId == item.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field.
        dest.writeLong(mMediaId);
        dest.writeLong(mDuration);
        dest.writeString(mThumbnailPath);
        Uri.writeToParcel(dest, mDownloadUri);
        dest.writeLong(mSize);
        dest.writeString(mServerId);
        dest.writeString(mMimeType);
        dest.writeString(mFaceGroupId);
        dest.writeString(mFaceId);
        dest.writeParcelable(mFaceRegionRectF, flags);
        dest.writeString(mAlbumGroupId);
        if(mWidgetAlbumType != null){
            dest.writeInt(mWidgetAlbumType.ordinal());
        } else {
            // keep the layout the reader expects; an out-of-range value maps to the default type
            dest.writeInt(-1);
        }
    }
}
