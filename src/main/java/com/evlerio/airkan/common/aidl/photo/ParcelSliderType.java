/*
 * A Parcelable that pairs a byte handle with a title. writeToParcel and readFormParcel use the
 * same order, handle then title, and keep each value in its own type with no widening.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelSliderType implements Parcelable {
    public byte handle;
    public String title;
    
    /**
     * The handle defaults to 0. The title stays null until it is assigned, and a null title is
     * written to the parcel as a null string.
     */
    public ParcelSliderType() {
    	handle = 0;
    }
    
    private ParcelSliderType(Parcel source) {
    	this.readFormParcel(source);
    }
    
    private void readFormParcel(Parcel source) {
    	this.handle = source.readByte();
        this.title = source.readString();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.handle);
		dest.writeString(this.title);
	}
	
	public static final Parcelable.Creator<ParcelSliderType> CREATOR = new Parcelable.Creator<ParcelSliderType>() {

		@Override
		public ParcelSliderType createFromParcel(Parcel source) {
			return new ParcelSliderType(source);
		}

		@Override
		public ParcelSliderType[] newArray(int size) {
			return new ParcelSliderType[size];
		}
		
	};
}
