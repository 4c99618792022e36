/*
 * A Parcelable offer that carries a data IP, a TCP port, a screen size and a device name.
 * writeToParcel and readFormParcel must keep the same field order. The short screen sizes travel
 * as ints and are cast back to short on read.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelOfferData implements Parcelable {
	public String dataip;
	public int tcpport;
	
	public short screenWidth;
	public short screenHeight;
	
	public String mDeviceName;
	
	public ParcelOfferData() {}
	
	private ParcelOfferData(Parcel source) {
		this.readFormParcel(source);
	}
 	
	private void readFormParcel(Parcel source) {
		this.dataip = source.readString();
		this.tcpport = source.readInt();
		// The cast back to short loses nothing, because on write the int was widened from a short
		// field.
		this.screenWidth = (short)source.readInt();
		this.screenHeight = (short)source.readInt();
		this.mDeviceName = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.dataip);
		dest.writeInt(this.tcpport);
		dest.writeInt(this.screenWidth);
		dest.writeInt(this.screenHeight);
		dest.writeString(this.mDeviceName);
	}
	
	public static final Parcelable.Creator<ParcelOfferData> CREATOR = new Parcelable.Creator<ParcelOfferData>() {

		@Override
		public ParcelOfferData createFromParcel(Parcel source) {
			return new ParcelOfferData(source);
		}

		@Override
		public ParcelOfferData[] newArray(int size) {
			return new ParcelOfferData[size];
		}
		
	};
}
