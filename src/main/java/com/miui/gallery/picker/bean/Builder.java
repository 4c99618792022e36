/*
 * Collects the fields of one picker item through chained setters, each storing its argument and
 * returning the same builder; build() then hands the builder to the PickerPrepareItem constructor,
 * which copies the values out.
 */
package com.miui.gallery.picker.bean;

import android.net.Uri;

import androidx.annotation.Keep;

import com.miui.gallery.sdk.download.DownloadType;

@Keep
public class Builder {
    public Uri mSrcUri;
    public long mConvertType;
    public String mFileTitle;
    public DownloadType mDownloadType;
    /**
     * Fields never set keep Java defaults (null references, zero numbers), and the built item
     * takes them as they are.
     */
    public int mFlags;

    public int mSize;
    public int mPosition;

    public Builder setSrcUri(Uri mSrcUri) {
        this.mSrcUri = mSrcUri;
        return this;
    }

    public Builder setConvertType(long mConvertType) {
        this.mConvertType = mConvertType;
        return this;
    }


    public Builder setFileTitle(String mFileTitle) {
        this.mFileTitle = mFileTitle;
        return this;
    }


    public Builder setDownloadType(DownloadType mDownloadType) {
        this.mDownloadType = mDownloadType;
        return this;
    }

    public Builder setFlags(int mFlags) {
        this.mFlags = mFlags;
        return this;
    }

    public Builder setSize(int mSize) {
        this.mSize = mSize;
        return this;
    }

    public Builder setPosition(int mPosition) {
        this.mPosition = mPosition;
        return this;
    }


    /**
     * Values are copied at build time, so setter calls made afterwards do not change items already
     * built, and one builder can yield several items.
     */
    public PickerPrepareItem build() {
        return new PickerPrepareItem(this);
    }

}
