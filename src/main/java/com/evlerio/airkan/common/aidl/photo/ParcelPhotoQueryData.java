/*
 * A Parcelable photo query that holds flags, two short handles, a status byte and fields for
 * requesting an album list. The seven fields are written and read in one fixed order: the bytes as
 * bytes, and the two shorts widened to ints. Any change to one method must be made to the other as
 * well.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoQueryData implements Parcelable {
	public byte queryshow;
	public byte checkavailability;
	public short checkinghandle;
	public short showinghandle;
	public byte status;
	/*
	 * queryslidertype：是否获取新的相册列表
	 * slidertypecount：请求的相册个数
	 */
	public byte queryslidertype;
	public byte slidertypecount;
	
	/**
	 * Zeroes four byte fields. checkinghandle, showinghandle and status also start at 0, as Java
	 * field defaults.
	 */
	public ParcelPhotoQueryData() {
		queryshow = 0;
		checkavailability = 0;
		queryslidertype = 0;
		slidertypecount = 0;
	}
	
	private ParcelPhotoQueryData(Parcel source) {
		this.readFormParcel(source);
	}
	
	private void readFormParcel(Parcel source) {
		this.queryshow = source.readByte();
		this.checkavailability = source.readByte();
		// Both handles are read back from ints and cast to short, which matches how writeToParcel
		// widened them.
		this.checkinghandle = (short)source.readInt();
		this.showinghandle = (short)source.readInt();
		this.status = source.readByte();
		this.queryslidertype = source.readByte();
		this.slidertypecount = source.readByte();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.queryshow);
		dest.writeByte(this.checkavailability);
		dest.writeInt(this.checkinghandle);
		dest.writeInt(this.showinghandle);
		dest.writeByte(this.status);
		dest.writeByte(this.queryslidertype);
		dest.writeByte(this.slidertypecount);
	}
	
	public static final Parcelable.Creator<ParcelPhotoQueryData> CREATOR = new Parcelable.Creator<ParcelPhotoQueryData>() {

		@Override
		public ParcelPhotoQueryData createFromParcel(Parcel source) {
			return new ParcelPhotoQueryData(source);
		}

		@Override
		public ParcelPhotoQueryData[] newArray(int size) {
			return new ParcelPhotoQueryData[size];
		}
		
	};
}
