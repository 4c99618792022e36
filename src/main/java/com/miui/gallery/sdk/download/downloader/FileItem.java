package com.miui.gallery.sdk.download.downloader;

import android.text.TextUtils;

/** A file that a download found or wrote: its kind (1 thumbnail, 2 original) and path; NONE is no file. */
public class FileItem {
    public static final FileItem NONE = new FileItem(0, null);

    private final int mType;
    private final String mPath;

    public FileItem(int type, String path) {
        mType = type;
        mPath = path;
    }

    public int getFileType() {
        return mType;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isFileValid() {
        return !TextUtils.isEmpty(mPath);
    }
}
