package com.miui.gallery.photoeditor;

import android.net.Uri;

/** What SaveCopyTask hands to its callback: the saved copy's row (null when saving failed) and its file. */
public class SaveCopyTaskResult {
    public Uri uri;
    public String filePath;
}
