package com.miui.gallery.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.miui.gallery.provider.ShareAlbumHelper;

/**
 * The address of a share album that the share pages pass on (written from its callers): the album's local id (an
 * id above Album.OTHER_SHARE_ALBUM_ID_BASE for an album that someone else shares), whether it is such an album, and
 * whether it is shared at all. {@link #getMediaSet()} reads the album it names.
 */
public class Path implements Parcelable {
    private final long mAlbumId;
    private final boolean mIsOtherShared;
    private final boolean mIsShared;

    public Path(long albumId, boolean isOtherShared, boolean isShared) {
        mAlbumId = albumId;
        mIsOtherShared = isOtherShared;
        mIsShared = isShared;
    }

    protected Path(Parcel in) {
        mAlbumId = in.readLong();
        mIsOtherShared = in.readByte() != 0;
        mIsShared = in.readByte() != 0;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public boolean isOtherShared() {
        return mIsOtherShared || ShareAlbumHelper.isOtherShareAlbumId(mAlbumId);
    }

    public boolean isShared() {
        return mIsShared;
    }

    /** The album this path names, read from the provider now. */
    public CloudSharerMediaSet getMediaSet() {
        return CloudSharerMediaSet.load(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAlbumId);
        dest.writeByte((byte) (mIsOtherShared ? 1 : 0));
        dest.writeByte((byte) (mIsShared ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel in) {
            return new Path(in);
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Path)) {
            return false;
        }
        Path path = (Path) o;
        return mAlbumId == path.mAlbumId && mIsOtherShared == path.mIsOtherShared;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mAlbumId) * 31 + (mIsOtherShared ? 1 : 0);
    }

    @Override
    public String toString() {
        return "share/" + (mIsOtherShared ? "other/" : "owner/") + mAlbumId;
    }
}
