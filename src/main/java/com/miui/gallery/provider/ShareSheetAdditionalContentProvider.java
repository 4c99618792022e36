/*
 * Answers the share sheet's request for extra content. It reads a list of shared media URIs from
 * the chooser intent in the query arguments. It grants the calling chooser read access to each URI
 * and returns one MatrixCursor row per URI with size, preview URI, formatted duration and MIME
 * type. Width, height, duration and MIME type travel as query parameters on each shared URI:
 * translateRawMediaToContent builds them and extractMediaInfo parses them back. Videos and
 * encrypted images get a separate preview URI that embeds a path under a shared cache folder,
 * which getVideoThumbnail can fill with a JPEG frame; insert, update and delete store nothing.
 */
package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.MimeTypeFilter;

import com.bumptech.glide.Glide;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils.SecretAlbumUtils;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.editor.CleanScheduler;
import com.miui.gallery.glide.load.resource.bitmap.FFmpegVideoDecoder;
import com.miui.gallery.glide.load.resource.bitmap.GalleryDownsampleStrategy;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.Constants;
import com.miui.gallery.util.SignatureUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ShareSheetAdditionalContentProvider extends ContentProvider {
    private static final String TAG = "ShareSheetAdditionalContentProvider";

    /**
     * Column order is fixed: every row added in query lists its values in this same order, with
     * the preview URI under the display-icon column and the duration as a formatted string.
     */
    public static final String[] COLUMNS = new String[]{
            "uri",
            "width",
            "height",
            "android.media.metadata.DISPLAY_ICON_URI",
            "duration",
            "mime_type"
    };

    public ShareSheetAdditionalContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here; all work happens per query, and the context is checked there.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection-based query is not served; only the Bundle overload below returns rows.
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable Bundle queryArgs, @Nullable CancellationSignal cancellationSignal) {
        Log.i(TAG, "query: uri = " + uri + ", projection = " + Arrays.toString(projection));

        Context context = getContext();

        if (context == null) {
            return null;
        }

        Intent chooserIntent = getChooserIntent(queryArgs);

        if (chooserIntent == null) {
            return null;
        }

        // Only the system intent resolver package signed with the gallery's own certificate gets
        // past here, and no permission is granted before this check.
        String callingPackage = getCallingPackage();
        if (!isCallerAuthorized(callingPackage)) {
            return null;
        }

        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        // A missing extra yields an empty list, so the result is an empty cursor rather than null.
        ArrayList<Uri> uris = getUrisFromIntent(chooserIntent);

        try {
            for (Uri sharedUri : uris) {
                // For URIs built by translateRawMediaToContent, the whole local path is one
                // encoded segment, so this decodes back to the full file path. A URI with no path
                // segment is skipped with no row and no grant.
                String originPath = sharedUri.getLastPathSegment();

                if (originPath == null) {
                    continue;
                }

                // Read access is granted on the shared item itself, separately from any preview
                // URI granted below.
                context.grantUriPermission(callingPackage, sharedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Missing or unparsable parameters leave zeros, which appear as 0 in the row and
                // as an empty duration string.
                MediaInfo info = extractMediaInfo(sharedUri);

                String mimeType = sharedUri.getQueryParameter("mimeType");
                // An explicit mimeType parameter wins; otherwise the type falls back to video/mp4
                // or image/jpeg using the same check that picks the branch below.
                if (StringUtils.isEmpty(mimeType)) {
                    mimeType = getDefaultMimeType(sharedUri, originPath);
                }

                // A URI counts as video if its extension maps to a video type or its path is an
                // encrypted video, so an encrypted video without a known extension still takes
                // this branch.
                if (isVideoMedia(sharedUri, originPath)) {
                    Uri previewUri;

                    // Encrypted videos point at the SecretVideo route and plain videos at
                    // PreviewUri; both carry the size so a frame can be decoded at that size.
                    if (SecretAlbumUtils.isEncryptedVideoByPath(originPath)) {
                        previewUri = generateSecretVideoUri(sharedUri, originPath, info.width, info.height);
                    } else {
                        previewUri = generateVideoThumbnailUriForGrant(sharedUri, originPath, info.width, info.height);
                    }

                    // Videos always get a preview URI distinct from the shared one, so it is
                    // granted on every video row.
                    context.grantUriPermission(callingPackage, previewUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    cursor.addRow(new Object[]{
                            sharedUri.toString(),
                            info.width,
                            info.height,
                            previewUri,
                            formatDurationFromSeconds(info.duration),
                            mimeType
                    });

                    DefaultLogger.d(TAG, "uri: " + sharedUri + ", width: " + info.width + ", height: " + info.height + ", previewUri: " + previewUri + ", duration: " + (int) info.duration + ", mimeType: " + mimeType);
                } else { // Images.
                    // Plain images use the shared URI itself as the preview, and it was already
                    // granted above.
                    Uri previewUri = sharedUri;

                    // Only encrypted images get their own SecretImage preview URI and a second
                    // grant.
                    if (SecretAlbumUtils.isEncryptedImageByPath(originPath)) {
                        previewUri = generateSecretImageUri(sharedUri, originPath);
                        context.grantUriPermission(callingPackage, previewUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    cursor.addRow(new Object[]{
                            sharedUri.toString(),
                            info.width,
                            info.height,
                            previewUri,
                            formatDurationFromSeconds(info.duration),
                            mimeType
                    });
                    DefaultLogger.d(TAG, "uri: " + sharedUri + ", width: " + info.width + ", height: " + info.height + ", targetUri: " + previewUri + ", duration: " + (int) info.duration + ", mimeType: " + mimeType);
                }
            }

            // Runs after all rows are added, so the stored position refers to the finished cursor.
            setCursorStartPosition(chooserIntent, cursor);

            return cursor;
        } catch (Exception e) {
            cursor.close();
            DefaultLogger.e(TAG, "Failed to query", e);
            return null;
        }
    }

    public final ArrayList<Uri> getUrisFromIntent(Intent chooserIntent) {
        ArrayList<Uri> uris = chooserIntent.getParcelableArrayListExtra("com.miui.gallery.ADDITIONAL_CONTENT", Uri.class);
        return uris != null ? uris : new ArrayList<>(0);
    }

    public final void setCursorStartPosition(Intent chooserIntent, MatrixCursor cursor) {
        // Only positive indexes are stored; 0 and the -1 default leave the extras untouched.
        int startIndex = chooserIntent.getIntExtra("com.miui.gallery.CURSOR_START_POS", -1);
        if (startIndex > 0) {
            // Existing extras are copied into a new bundle, so their entries are kept alongside
            // the position.
            Bundle extras = cursor.getExtras() != null ? new Bundle(cursor.getExtras()) : new Bundle();

            extras.putInt("position", startIndex);
            cursor.setExtras(extras);
        }
    }

    public final boolean isCallerAuthorized(String callingPackage) {
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }

        // Both must hold: the exact package name, and a SHA-1 certificate fingerprint equal,
        // ignoring case, to the gallery's own.
        return "com.android.intentresolver".equals(callingPackage) &&
                StringUtils.equalsIgnoreCase(
                        SignatureUtils.getCertificateSHA1Fingerprint(StaticContext.sGetAndroidContext(), callingPackage),
                        SignatureUtils.getCertificateSHA1Fingerprint(StaticContext.sGetAndroidContext(), "com.miui.gallery")
                );
    }

    public final Intent getChooserIntent(Bundle queryArgs) {
        // Null arguments or a missing extra give null, which query treats as no content.
        return queryArgs == null ? null : queryArgs.getParcelable(Intent.EXTRA_INTENT, Intent.class);
    }

    /**
     * Holds values parsed from URI query parameters; each field stays 0 when its parameter is
     * absent.
     */
    public static class MediaInfo {
        public int width;
        public int height;
        public long duration;
    }

    public final MediaInfo extractMediaInfo(Uri uri) {
        String width = uri.getQueryParameter("width");
        String height = uri.getQueryParameter("height");
        String duration = uri.getQueryParameter("duration");

        MediaInfo info = new MediaInfo();
        // Fields are parsed in order, so one bad value stops the rest. For example,
        // width=1080&height=abc gives width 1080, height 0 and duration 0.
        try {
            info.width = StringUtils.isEmpty(width) ? 0 : Integer.parseInt(width);
            info.height = StringUtils.isEmpty(height) ? 0 : Integer.parseInt(height);
            info.duration = StringUtils.isEmpty(duration) ? 0L : Long.parseLong(duration);
        } catch (NumberFormatException e) {
            DefaultLogger.e(TAG, "Failed to parse URI parameters", e);
        }
        return info;
    }

    public final boolean isVideoMedia(Uri sharedUri, String originPath) {
        // getType looks only at the file extension, so the encrypted-path check also covers videos
        // whose extension does not map to a video type.
        String mimeType = getType(sharedUri);
        return MimeTypeFilter.matches(mimeType, "video/*") || SecretAlbumUtils.isEncryptedVideoByPath(originPath);
    }

    public final String getDefaultMimeType(Uri sharedUri, String originPath) {
        // Returns the plain MIME type, e.g. "video/mp4", matching decoded query parameter values.
        return isVideoMedia(sharedUri, originPath) ? "video/mp4" : "image/jpeg";
    }

    public static Uri generateVideoThumbnailUriForGrant(Uri sharedUri, String originPath, int width, int height) {
        if (sharedUri == null) {
            return null;
        }

        // All preview paths share this cache subfolder, created on demand; if it cannot be
        // created, no preview URI is returned.
        File cacheFolderFile = new File(GalleryApp.sGetAndroidContext().getCacheDir(), ".system_share_temp_files");

        if (!cacheFolderFile.exists()) {
            if (!cacheFolderFile.mkdirs()) {
                return null;
            }
        }

        String fileName = sharedUri.getLastPathSegment();
        // Uses the same postfix as getVideoThumbnail, which starts from the origin path; query
        // passes the URI's last segment as originPath, so both start from the same name.
        fileName = DownloadPathHelper.addPostfixToFileNameForSystemShare(BaseFileUtils.getFileName(fileName), "OriginVideoPreviewUri");
        String generatePathName = cacheFolderFile.getPath() + "/" + fileName;

        DefaultLogger.d(TAG, "generate previewUri for grant: " + generatePathName);

        // appendPath encodes the slashes, so the absolute cache path becomes a single segment of
        // the content URI; width and height ride along as query parameters.
        return Uri.parse("content://com.miui.gallery.open/PreviewUri").buildUpon().appendPath(generatePathName)
                .appendQueryParameter("originPath", originPath)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    // For images only.
    public static Uri generateSecretImageUri(Uri sharedUri, String originPath) {
        if (sharedUri == null) {
            return null;
        }

        File cacheFolderFile = new File(GalleryApp.sGetAndroidContext().getCacheDir(), ".system_share_temp_files");

        if (!cacheFolderFile.exists()) {
            if (!cacheFolderFile.mkdirs()) {
                return null;
            }
        }

        String fileName = sharedUri.getLastPathSegment();
        fileName = DownloadPathHelper.addPostfixToFileNameForSystemShare(
                BaseFileUtils.getFileName(fileName),
                "SecretImagePreviewUri"
        );
        String generatePathName = cacheFolderFile.getPath() + "/" + fileName;

        DefaultLogger.d(TAG, "generate secret image path: " + generatePathName);

        // isOrigin is false here, unlike the secret video URI, and no size is passed for images.
        return Uri.parse("content://com.miui.gallery.open/SecretImage").buildUpon().appendPath(generatePathName)
                .appendQueryParameter("originPath", originPath)
                .appendQueryParameter("isOrigin", String.valueOf(false))
                .build();
    }

    /**
     * Follows the same cache path scheme with its own postfix and route, carries the requested
     * size, and sets isOrigin to true.
     */
    public static Uri generateSecretVideoUri(Uri sharedUri, String originPath, int width, int height) {
        if (sharedUri == null) {
            return null;
        }

        File cacheFolderFile = new File(GalleryApp.sGetAndroidContext().getCacheDir(), ".system_share_temp_files");

        if (!cacheFolderFile.exists()) {
            if (!cacheFolderFile.mkdirs()) {
                return null;
            }
        }

        String fileName = sharedUri.getLastPathSegment();
        fileName = DownloadPathHelper.addPostfixToFileNameForSystemShare(
                BaseFileUtils.getFileName(fileName),
                "SecretVideoPreviewUri"
        );
        String generatePathName = cacheFolderFile.getPath() + "/" + fileName;

        DefaultLogger.d(TAG, "generate secret video path: " + generatePathName);

        return Uri.parse("content://com.miui.gallery.open/SecretVideo").buildUpon().appendPath(generatePathName)
                .appendQueryParameter("originPath", originPath)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("isOrigin", String.valueOf(true))
                .build();
    }

    /**
     * Produces a JPEG of one decoded video frame at the file name
     * generateVideoThumbnailUriForGrant embeds. An existing non-empty cache file is reused instead
     * of decoding again.
     */
    public static File getVideoThumbnail(String originPath, int width, int height) {
        if (originPath == null) {
            return null;
        }

        File cacheFolderFile = new File(GalleryApp.sGetAndroidContext().getCacheDir(), ".system_share_temp_files");
        String cacheFolderPath = cacheFolderFile.getPath();
        String fileName = DownloadPathHelper.addPostfixToFileNameForSystemShare(BaseFileUtils.getFileName(originPath), "OriginVideoPreviewUri");
        long start = SystemClock.elapsedRealtime();

        File previewFile = new File(cacheFolderPath, fileName);

        DefaultLogger.d(TAG, "start generate video preview uri: " + originPath);

        // A cache hit skips decoding entirely; checkCacheFileExist demands a readable, non-empty
        // regular file.
        if (checkCacheFileExist(previewFile)) {
            DefaultLogger.d(TAG, "the video has generated preview uri before, return the cache file");

            return previewFile;
        }

        Bitmap resultBitmap = null;
        try {
            // Decodes at the requested width and height using Glide's bitmap pool; a null bitmap
            // returns null with no file written.
            resultBitmap = FFmpegVideoDecoder.decode(originPath, width, height, GalleryDownsampleStrategy.SPECIFC_LEAST, Glide.get(GalleryApp.sGetAndroidContext()).getBitmapPool());
            if (resultBitmap != null) {
                // Cleanup of the cache folder is scheduled only after a successful decode, before
                // the file is written.
                CleanScheduler.schedule(GalleryApp.sGetAndroidContext(), "SystemShareGeneratePreviewUri#clean", cacheFolderPath);
                DefaultLogger.d(TAG, "generate preview uri is successful,cost: " + (SystemClock.elapsedRealtime() - start) + "ms");

                return saveBitmapToFile(resultBitmap, cacheFolderPath, fileName);
            }
            return null;
        } catch (Exception e) {
            DefaultLogger.e(TAG, "FFMpegVideoDecoder error reason [%s]", e);
            return null;
        } finally {
            // This finally block runs after saveBitmapToFile returns, so the bitmap is compressed
            // before it is freed. It also frees the bitmap when saving or decoding throws.
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to parentPath/fileName, creating the folder if
     * needed. Null input, a folder that cannot be made, a failed compress or an IOException each
     * return null.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String parentPath, String fileName) {
        if (bitmap == null || parentPath == null || fileName == null) {
            return null;
        }

        File parentFile = new File(parentPath);

        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                return null;
            }
        }

        File file = new File(parentFile, fileName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                return file;
            } else {
                return null;
            }
        } catch (IOException e) {
            DefaultLogger.e(TAG, "Failed to save bitmap to file", e);
            return null;
        } finally {
            // The stream is closed on every path; a close failure is only logged and does not
            // change the returned file.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    DefaultLogger.e(TAG, "Failed to close FileOutputStream", e);
                }
            }
        }
    }


    /**
     * A file counts as usable only if it exists, is a regular file, has non-zero length and yields
     * at least one byte when opened.
     */
    public static boolean checkCacheFileExist(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists() && file.isFile() && file.length() > 0) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                int byteData = fileInputStream.read();
                return byteData != -1;
            } catch (IOException e) {
                DefaultLogger.e(TAG, "File cannot be opened: " + file.getAbsolutePath(), e);
                return false;
            }
        }
        return false;
    }

    /**
     * Formats whole seconds as MM:SS, or as HH:MM:SS once there is at least one hour. For example,
     * 125 gives 02:05 and 3725 gives 01:02:05; null or 0 gives an empty string.
     */
    public static String formatDurationFromSeconds(Long seconds) {
        if (seconds == null || seconds == 0) {
            return "";
        }

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;

        // Format components based on whether they are present
        if (hours > 0) {
            return String.format(
                    Locale.getDefault(), "%02d:%02d:%02d",
                    hours,
                    minutes,
                    remainingSeconds
            );
        } else {
            return String.format(
                    Locale.getDefault(), "%02d:%02d",
                    minutes,
                    remainingSeconds
            );
        }
    }

    /**
     * Builds the RawMedia URI whose parameters extractMediaInfo and query read back; the path
     * becomes one encoded segment.
     */
    public static Uri translateRawMediaToContent(String path, boolean isOrigin, int width, int height, long duration, String mimeType, boolean isSecret) {
        if (path == null) {
            return null;
        }

        Uri.Builder builder = Uri.parse("content://com.miui.gallery.open/RawMedia").buildUpon();
        builder.appendPath(path);

        // Non-positive sizes and durations and an empty MIME type are left out, so the reading
        // side falls back to 0 and to the default MIME type.
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        if (duration > 0) {
            builder.appendQueryParameter("duration", String.valueOf(duration));
        }
        if (!StringUtils.isEmpty(mimeType)) {
            builder.appendQueryParameter("mimeType", mimeType);
        }
        // Both flags are always present, as "true" or "false".
        builder.appendQueryParameter("isEncrypted", String.valueOf(isSecret));
        builder.appendQueryParameter("isOrigin", String.valueOf(isOrigin));

        return builder.build();
    }

    /**
     * Checks a selection-change callback from the chooser and logs any mismatch. Every path
     * returns null, and only a missing context throws instead.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Log.i(TAG, "call: " + method + ", " + arg);

        Context context = getContext();
        if (context == null) {
            throw new RuntimeException("ContentProvider context is null");
        }

        // A different method name is only logged; the checks below still run.
        if (!"onSelectionChanged".equals(method)) {
            Log.w(TAG, "unexpected method: " + method);
        }

        // arg must equal the extra content URI's string form, otherwise the call ends here.
        if (!Constants.SystemShare.ExtraContentUri.toString().equals(arg)) {
            Log.w(TAG, "Unexpected method argument: " + arg);
            return null;
        }

        if (extras == null) {
            Log.w(TAG, "extras is null");
            return null;
        }

        Intent intent = extras.getParcelable(Intent.EXTRA_INTENT, Intent.class);
        if (intent == null) {
            Log.w(TAG, "extras' Intent#EXTRA_INTENT is not an intent");
            return null;
        }

        if (!Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Log.w(TAG, "extras' Intent#EXTRA_INTENT is not a Chooser intent");
            return null;
        }

        if (intent.hasExtra(Intent.EXTRA_CHOOSER_CUSTOM_ACTIONS)) {
            Log.w(TAG, "hasExtra: EXTRA_CHOOSER_CUSTOM_ACTIONS");
        }

        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Infers the type from the extension at the end of the URI string. For example, a URI
        // ending in .mp4 maps to video/mp4; an unrecognized extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Nothing is stored, so no rows are ever deleted; insert and update below likewise change
        // nothing.
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
