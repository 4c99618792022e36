/*
 * Describes one item in a media collection as twelve strings and moves them through a Parcel. The
 * strings are ids, the media type, a group, local and thumbnail file paths, a sha1 value and the
 * four corner coordinates of a region. The getters return the fields as stored, with no parsing.
 * Android rebuilds instances through CREATOR, which calls the Parcel constructor.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaCollectionInfo implements Parcelable {
    public String id;
    public String mediaId;
    public String serverId;
    public String mediaType;
    public String groupId;
    public String localFile;
    public String thumbnailFile;
    public String sha1;


    /**
     * Region corners kept as text, exactly as received. Callers must parse them before doing any
     * arithmetic, and any of them may be null since nothing here checks.
     */
    public String leftTopX;
    public String leftTopY;
    public String rightBottomX;
    public String rightBottomY;

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getLocalFile() {
        return localFile;
    }

    public String getSha1() {
        return sha1;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getThumbnailFile() {
        return thumbnailFile;
    }

    public String getLeftTopX() {
        return leftTopX;
    }

    public String getLeftTopY() {
        return leftTopY;
    }

    public String getRightBottomX() {
        return rightBottomX;
    }

    public String getRightBottomY() {
        return rightBottomY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go out in a fixed order that the Parcel constructor reads back one for one.
        // Adding, removing or reordering a field here without the same change there shifts every
        // later value into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.mediaId);
        dest.writeString(this.serverId);
        dest.writeString(this.mediaType);
        dest.writeString(this.groupId);
        dest.writeString(this.localFile);
        dest.writeString(this.thumbnailFile);
        dest.writeString(this.sha1);
        dest.writeString(this.leftTopX);
        dest.writeString(this.leftTopY);
        dest.writeString(this.rightBottomX);
        dest.writeString(this.rightBottomY);
    }

    public MediaCollectionInfo() {
    }

    /**
     * Reads the twelve strings in exactly the order writeToParcel wrote them.
     */
    public MediaCollectionInfo(Parcel in) {
        this.id = in.readString();
        this.mediaId = in.readString();
        this.serverId = in.readString();
        this.mediaType = in.readString();
        this.groupId = in.readString();
        this.localFile = in.readString();
        this.thumbnailFile = in.readString();
        this.sha1 = in.readString();
        this.leftTopX = in.readString();
        this.leftTopY = in.readString();
        this.rightBottomX = in.readString();
        this.rightBottomY = in.readString();
    }

    public static final Creator<MediaCollectionInfo> CREATOR = new Creator<MediaCollectionInfo>() {
        @Override
        public MediaCollectionInfo createFromParcel(Parcel source) {
            return new MediaCollectionInfo(source);
        }

        @Override
        public MediaCollectionInfo[] newArray(int size) {
            return new MediaCollectionInfo[size];
        }
    };

}
