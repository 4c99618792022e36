/*
 * Parses mDNS extra text, made of length-prefixed "key=value" segments, into a photo port, screen
 * size, protocol version and other device fields, and exposes three of them through getters. parse
 * resets every field to its default before reading, so each call starts fresh. On a bad segment it
 * returns false at once: fields read before that keep their values and the rest keep their
 * defaults. Unknown keys are logged and skipped.
 */
package com.evlerio.airkan.common;

import android.util.Log;

public class MdnsExtraData {

	private int mPhotoSendPort;
	private int mRemoteScreenWidth;
	private int mRemoteScreenHeight;
	private Version mRemoteProtVersion;
	private int mPlatformID;
	private String mServerAddress;
	private String mMusicServiceVersion;
	private String mBoxMac;
	private String mSensorMappingVersion;

	/**
	 * Returns true for null, empty or fully valid input. Returns false on the first segment that
	 * overruns the buffer, does not split on "=" into exactly two tokens, has a number that fails
	 * to parse, or is a prottext seen before any protver.
	 */
	public boolean parse(String extra_buf) {
		int pos = 0;

		// These are the values used when the extra data leaves a key out, and they are restored on
		// every call.
		mPhotoSendPort = 6089;
		mRemoteScreenWidth = 1280;
		mRemoteScreenHeight = 720;
		mRemoteProtVersion = null;
		mPlatformID = 0;
		mServerAddress = null;
		mMusicServiceVersion = null;
		mBoxMac = null;
		mSensorMappingVersion = null;

		if (extra_buf == null || extra_buf.length() == 0) {
			Log.i("MdnsExtraData", "no extra data");
			return true;
		}
		// Each segment is a length char followed by "key=value"
		do {
			// The segment length is the char's numeric value, not a digit. Example: a char of
			// value 10 followed by "scrnw=1920" gives field "scrnw=1920", and pos then advances by
			// 11.
			int slen = extra_buf.charAt(pos);
			if (pos + 1 + slen > extra_buf.length()) {
				Log.w("MdnsExtraData", "invalid extra data");
				return false;
			}

			String field = "";
			try {
				field = extra_buf.substring(pos + 1, pos + 1 + slen);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}

			// A value that contains "=", or an empty value such as "scrnw=", does not give two
			// tokens, so the whole parse fails. A zero-length segment fails the same way.
			String[] token = field.split("=");
			if (token == null || token.length != 2) {
				Log.w("MdnsExtraData", "invalid segment");
				return false;
			}

			if ("photoport".equalsIgnoreCase(token[0])) {
				try {
					mPhotoSendPort = Integer.valueOf(token[1]);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("scrnw".equalsIgnoreCase(token[0])) {
				try {
					mRemoteScreenWidth = Integer.valueOf(token[1]);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("scrnh".equalsIgnoreCase(token[0])) {
				try {
					mRemoteScreenHeight = Integer.valueOf(token[1]);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("protver".equalsIgnoreCase(token[0])) {
				try {
					// The Version is created here so that a later prottext segment can attach its
					// text to it.
					if (mRemoteProtVersion == null)
						mRemoteProtVersion = new Version();

					int verno = Integer.valueOf(token[1]);
					mRemoteProtVersion.setVersion(verno);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("prottext".equalsIgnoreCase(token[0])) {
				try {
					// prottext only updates an existing Version, so in the buffer it must come
					// after protver.
					if (mRemoteProtVersion == null) {
						Log.w("MdnsExtraData", "invalid order");
						return false;
					}

					String vertext = token[1];
					mRemoteProtVersion.setText(vertext);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("platform_id".equalsIgnoreCase(token[0])) {
				try {
					mPlatformID = Integer.valueOf(token[1]);
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("server_address".equalsIgnoreCase(token[0])) {
				try {
					mServerAddress = token[1];
				} catch (NumberFormatException e) {
					Log.e("MdnsExtraData", field + " format is not correct."
							+ e.toString());
					return false;
				}
			} else if ("music_version".equalsIgnoreCase(token[0])) {
				try {
					mMusicServiceVersion = token[1];
				} catch (Exception e) {
					return false;
				}
			} else if ("mac".equalsIgnoreCase(token[0])) {
				try {
					mBoxMac = token[1];
				} catch (Exception e) {
					return false;
				}
			} else if ("sensor".equalsIgnoreCase(token[0])) {
				try {
					mSensorMappingVersion = token[1];
				} catch (Exception e) {
					return false;
				}

			} else {
				// An unknown key does not fail the parse; its segment is just skipped.
				Log.w("MdnsExtraData", "not known field:" + field);
			}

			// Steps past the length char and its payload to the start of the next segment.
			pos += 1 + slen;
		} while (pos < extra_buf.length());

		return true;
	}

	public int getPhotoSendPort() {
		return mPhotoSendPort;
	}

	public int getRemoteScreenWidth() {
		return mRemoteScreenWidth;
	}

	public int getRemoteScreenHeight() {
		return mRemoteScreenHeight;
	}
}
