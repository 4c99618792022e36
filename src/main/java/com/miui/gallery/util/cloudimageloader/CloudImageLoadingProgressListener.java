/*
 * Callback reporting download progress of a cloud image, as current against total, for its Uri,
 * type and view.
 */
package com.miui.gallery.util.cloudimageloader;

import android.net.Uri;
import android.view.View;

import com.miui.gallery.sdk.download.DownloadType;

public interface CloudImageLoadingProgressListener {
  void onProgressUpdate(Uri uri, DownloadType downloadType, View view, long current, long total);
}
