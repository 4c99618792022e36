package com.miui.gallery3d.exif;

/** One EXIF tag: its key (IFD and tag id, see ExifInterface) and its value as EXIF text. */
public class ExifTag {
    private final int mKey;
    private final String mValue;

    ExifTag(int key, String value) {
        mKey = key;
        mValue = value;
    }

    int getKey() {
        return mKey;
    }

    public short getTagId() {
        return ExifInterface.getTrueTagKey(mKey);
    }

    public String getValueAsString() {
        return mValue;
    }

    @Override
    public String toString() {
        return Integer.toHexString(getTagId() & 0xffff) + "=" + mValue;
    }
}
