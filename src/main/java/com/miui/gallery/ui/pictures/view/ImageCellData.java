package com.miui.gallery.ui.pictures.view;

/**
 * One image cell of the home grid's month and year collages: the media's local file, its time and its file size.
 * Written from its callers, which read the fields.
 */
public class ImageCellData {
    public final String mLocalPath;
    public final long mDate;
    public final long mFileLength;

    public ImageCellData(String localPath, long date, long fileLength) {
        mLocalPath = localPath;
        mDate = date;
        mFileLength = fileLength;
    }
}
