/*
 * Fixed record of one picked result: an id, a sha1 string, a URI, a MIME type and a duration, all
 * set once by the constructor and read directly through public final fields.
 */
package com.miui.gallery.picker.bean;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public class ResultData {
    public final String mId;
    public final String mSha1;
    public final Uri mUri;
    public final String mMimeType;
    public final int mDuration;

    public ResultData(String id, String sha1, Uri uri, String mimeType, int duration) {
        this.mId = id;
        this.mSha1 = sha1;
        this.mUri = uri;
        this.mMimeType = mimeType;
        this.mDuration = duration;
    }
}
