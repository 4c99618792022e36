/*
 * Callback contract for loading a cloud image into a view. Each event carries the image Uri, the
 * DownloadType and the target View. Completion adds the Bitmap, a finished download adds the file
 * path, and a failure adds an ErrorCode and a message.
 */
package com.miui.gallery.util.cloudimageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.sdk.download.DownloadType;

public interface CloudImageLoadingListener {
  void onDownloadComplete(Uri uri, DownloadType downloadType, View view, String filePath);

  void onLoadingCancelled(Uri uri, DownloadType downloadType, View view);

  void onLoadingComplete(Uri uri, DownloadType downloadType, View view, Bitmap bitmap);

  void onLoadingFailed(Uri uri, DownloadType downloadType, View view, ErrorCode errorCode, String message);

  void onLoadingStarted(Uri uri, DownloadType downloadType, View view);
}
