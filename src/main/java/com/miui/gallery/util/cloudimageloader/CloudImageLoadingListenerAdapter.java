/*
 * Gives CloudImageLoadingListener a base implementation whose callbacks all do nothing.
 */
package com.miui.gallery.util.cloudimageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.miui.gallery.error.core.ErrorCode;
import com.miui.gallery.sdk.download.DownloadType;

/**
 * Every method body is empty, so a subclass overrides only the events it cares about. An instance
 * used as it is ignores every event.
 */
public class CloudImageLoadingListenerAdapter implements CloudImageLoadingListener {
  @Override // com.miui.gallery.util.cloudimageloader.CloudImageLoadingListener
  public void onLoadingStarted(Uri uri, DownloadType downloadType, View view) {
  }

  @Override // com.miui.gallery.util.cloudimageloader.CloudImageLoadingListener
  public void onLoadingComplete(Uri uri, DownloadType downloadType, View view, Bitmap bitmap) {
  }

  @Override // com.miui.gallery.util.cloudimageloader.CloudImageLoadingListener
  public void onLoadingCancelled(Uri uri, DownloadType downloadType, View view) {
  }

  @Override // com.miui.gallery.util.cloudimageloader.CloudImageLoadingListener
  public void onDownloadComplete(Uri uri, DownloadType downloadType, View view, String filePath) {
  }

  @Override // com.miui.gallery.util.cloudimageloader.CloudImageLoadingListener
  public void onLoadingFailed(Uri uri, DownloadType downloadType, View view, ErrorCode errorCode, String message) {
  }
}
