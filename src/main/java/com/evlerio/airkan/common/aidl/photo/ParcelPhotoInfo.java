/*
 * A Parcelable that pairs a short photo handle with a title. On write the handle is widened to an
 * int and on read it is cast back. Both directions use the same order: handle, then title.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoInfo implements Parcelable {
    public short handle;
    public String title;
    
    /**
     * The handle defaults to 0, and the title stays null until it is set.
     */
    public ParcelPhotoInfo() {
    	handle = 0;
    }
    
    private ParcelPhotoInfo(Parcel source) {
    	this.readFormParcel(source);
    }
    
    private void readFormParcel(Parcel source) {
    	this.handle = (short)source.readInt();
        this.title = source.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.handle);
		dest.writeString(this.title);
	}
	
	public static final Parcelable.Creator<ParcelPhotoInfo> CREATOR = new Parcelable.Creator<ParcelPhotoInfo>() {

		@Override
		public ParcelPhotoInfo createFromParcel(Parcel source) {
			return new ParcelPhotoInfo(source);
		}

		@Override
		public ParcelPhotoInfo[] newArray(int size) {
			return new ParcelPhotoInfo[size];
		}
		
	};
}
