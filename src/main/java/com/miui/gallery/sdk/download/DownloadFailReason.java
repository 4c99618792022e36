/*
 * Passed to DownloadListener failure callbacks; it declares no fields or methods.
 */
package com.miui.gallery.sdk.download;

public class DownloadFailReason {
}
