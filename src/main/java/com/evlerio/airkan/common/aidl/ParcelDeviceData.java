/*
 * Carries a device's name, type, IP, extra text and platform ID across Binder as a Parcelable.
 * writeToParcel always appends platformID after the four strings. readFromParcel reads the same
 * strings in the same order, but reads platformID only when the static parcelVersion is 1. A
 * negative parcelVersion makes the next read work out the format from the bytes left and store it
 * in the static field, which then applies to every later read.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息包或者MDNS回复包
 * 
 * 
 */
public class ParcelDeviceData implements Parcelable {
	/**
	 * 设备名
	 */
	public String mName;

	/**
	 * 类型
	 */
	public String mType;
	
	/*
	 * 服务IP
	 */
	public String ip = null;
	
	/**
	 * 扩展数据
	 */
	public String extraText = null;

	/**
	 * 设备ID
	 */
	public int platformID = 0;

	public static int parcelVersion = 1;

	public ParcelDeviceData() {
	}

	private ParcelDeviceData(Parcel source) {
		this.readFromParcel(source);
	}

	/**
	 * Copies each field from another instance; the strings are shared, which is harmless since
	 * they are immutable.
	 */
	public ParcelDeviceData(ParcelDeviceData pdd) {
		this.mName = pdd.mName;
		this.mType = pdd.mType;
		this.ip = pdd.ip;
		this.extraText = pdd.extraText;
		this.platformID = pdd.platformID;
	}

	public void readFromParcel(Parcel source) {
		this.mName = source.readString();
		this.mType = source.readString();
		this.ip = source.readString();
		this.extraText = source.readString();

		// 根据剩余数据判断是否包含platformID
		if (parcelVersion < 0) {
			// If exactly four bytes remain, one int follows the strings, and that int is the
			// platformID.
			int avail = source.dataAvail();
			if (avail == 4)
				parcelVersion = 1;
			else {
				parcelVersion = 0;
			}
		}

		// When parcelVersion is 0, platformID is not read and keeps its default of 0.
		if (parcelVersion == 1) {
			this.platformID = source.readInt();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mType);
		dest.writeString(ip);
		dest.writeString(extraText);
		dest.writeInt(this.platformID);
	}

	public static final Parcelable.Creator<ParcelDeviceData> CREATOR = new Parcelable.Creator<ParcelDeviceData>() {

		@Override
		public ParcelDeviceData createFromParcel(Parcel source) {
			return new ParcelDeviceData(source);
		}

		@Override
		public ParcelDeviceData[] newArray(int size) {
			return new ParcelDeviceData[size];
		}

	};
}
