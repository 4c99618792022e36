/*
 * Holds a protocol version number and a text, both starting from fixed defaults that the setters
 * overwrite.
 */
package com.evlerio.airkan.common;

public class Version {
	private int mVersion;
	private String mText;

	public Version() {
		mVersion = 0x01000000;
		mText = "Airkan Protocol Version 1.0";
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public void setText(String text) {
		mText = text;
	}
}
