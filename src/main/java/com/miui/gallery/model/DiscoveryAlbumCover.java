/*
 * Holds four public cover fields and moves them through an Android Parcel. writeToParcel writes
 * them, and the Parcel constructor reads them back, so the two must keep the same field order.
 */
package com.miui.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryAlbumCover implements Parcelable {
    public long coverId;
    public String coverPath;
    public String coverSha1;
    public int coverSyncState;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.coverId);
        dest.writeString(this.coverPath);
        dest.writeString(this.coverSha1);
        dest.writeInt(this.coverSyncState);
    }

    public DiscoveryAlbumCover() {
    }

    /**
     * Reads long, string, string, int in the order writeToParcel wrote them; changing one order
     * without the other would shift every later field.
     */
    protected DiscoveryAlbumCover(Parcel in) {
        this.coverId = in.readLong();
        this.coverPath = in.readString();
        this.coverSha1 = in.readString();
        this.coverSyncState = in.readInt();
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray only allocates, leaving null slots.
     */
    public static final Parcelable.Creator<DiscoveryAlbumCover> CREATOR = new Parcelable.Creator<DiscoveryAlbumCover>() {
        @Override
        public DiscoveryAlbumCover createFromParcel(Parcel source) {
            return new DiscoveryAlbumCover(source);
        }

        @Override
        public DiscoveryAlbumCover[] newArray(int size) {
            return new DiscoveryAlbumCover[size];
        }
    };
}
