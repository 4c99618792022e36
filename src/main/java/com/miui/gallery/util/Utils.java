package com.miui.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestCloudItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Small value helpers. */
public class Utils {
    private static final String TEMP_THUMBNAIL_FOLDER = "upload_thumbnail";

    /**
     * Makes the thumbnail that the cloud asks the client for (the end-to-end encrypted upload): the image (a
     * video's first frame) scaled down to fit width x height, turned by the orientation, as a JPEG of the given
     * quality in the cache, under a name of the origin and the size. Null when the origin can't be decoded.
     *
     * @throws FileNotFoundException when the origin is not there
     */
    public static File createThumbnailFile(String originPath, boolean isVideo, int width, int height, int quality,
            boolean small, int orientation) throws FileNotFoundException {
        File origin = new File(originPath);
        if (!origin.isFile()) {
            throw new FileNotFoundException(originPath);
        }
        Bitmap bitmap = isVideo ? decodeVideoFrame(originPath) : decodeImage(originPath, width, height);
        if (bitmap == null) {
            return null;
        }
        Bitmap thumbnail = fit(bitmap, width, height, orientation);
        File file = getTempThumbnailFile(originPath, small);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 90, out);
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            if (thumbnail != bitmap) {
                thumbnail.recycle();
            }
            bitmap.recycle();
        }
        return file;
    }

    /** Deletes both thumbnails that createThumbnailFile made of the origin. */
    public static void deleteTempThumnail(String originPath) {
        deleteTempThumbnail(originPath, true);
        deleteTempThumbnail(originPath, false);
    }

    public static void deleteTempThumbnail(String originPath, boolean small) {
        if (originPath != null) {
            getTempThumbnailFile(originPath, small).delete();
        }
    }

    /** A decrypted copy of the item's encrypted secret file in the cache (the caller deletes it); null on failure. */
    public static File getDecryptSecretFile(RequestCloudItem item) {
        String localFile = item.dbCloud.getLocalFile();
        if (localFile == null) {
            return null;
        }
        File target = new File(GalleryApp.sGetAndroidContext().getCacheDir(),
                "decrypt_" + item.dbCloud.getId() + "_" + new File(localFile).getName());
        String path = CloudUtils.SecretAlbumUtils.decryptFile(localFile, target.getAbsolutePath(),
                item.dbCloud.isVideoType(), item.dbCloud.getSecretKey(), false);
        return path == null ? null : new File(path);
    }

    private static File getTempThumbnailFile(String originPath, boolean small) {
        File folder = new File(GalleryApp.sGetAndroidContext().getCacheDir(), TEMP_THUMBNAIL_FOLDER);
        return new File(folder, Integer.toHexString(originPath.hashCode()) + (small ? "_small" : "_large") + ".jpg");
    }

    private static Bitmap decodeImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeVideoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // released anyway
            }
        }
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height, int orientation) {
        float scale = 1f;
        if (width > 0 && height > 0) {
            scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        }
        if (scale == 1f && orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Records a failed thumbnail upload or download of the cloud sync: where it failed and why. */
    public static void statThumbnailFailEvent(String stage, String reason) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("tip", "cloud_thumbnail_fail");
        params.put("stage", stage);
        params.put("reason", ensureNotNull(reason));
        com.miui.gallery.analytics.TrackController.trackStats(params);
    }

    /** The string, or "" for null. */
    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    /** The MD5 of the text's UTF-8 bytes in lower-case hex (as common.Utils computes it); null for null. */
    public static String getMd5Hash(String text) {
        return com.miui.gallery.common.Utils.getMd5Hash(text);
    }
}
