/*
 * Computes image values for a locally encrypted secret image by reading the file at the path
 * record through a stream from openInputStream. getExifInterface builds an ExifInterface from one
 * such stream and caches it. calcExifImageWidthAndHeight reads its width and length tags, and if
 * either is missing falls back to a bounds-only BitmapFactory decode on a fresh stream. calcSha1
 * hashes the file by path and falls back to the parent calculation on any exception.
 */
package com.miui.gallery.scanner.utils;

import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.secret.SecretDecryptFileInputStreamWrapper;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.io.InputStream;

import miuix.io.ResettableInputStream;

public class LocalSecretImageValueCalculator extends DefaultImageValueCalculator {
    public ExifInterface mExifInterface;

    public LocalSecretImageValueCalculator(ResettableInputStream is, String pathRecord) {
        super(is, pathRecord);
    }

    @Override
    public int[] calcExifImageWidthAndHeight() throws IOException {
        // Missing tags default to 0, so width 4000 with no length tag still falls through to the
        // bitmap decode.
        int width = getExifInterface().getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int height = getExifInterface().getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        if (width > 0 && height > 0) {
            return new int[]{width, height};
        }
        int[] result = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // Bounds-only decoding returns no bitmap; the size lands in the options
        try (InputStream in = openInputStream()) {
            BitmapFactory.decodeStream(in, null, opt);
        }
        // If the stream cannot be decoded, BitmapFactory sets these to -1, so callers can receive
        // non-positive sizes.
        result[0] = opt.outWidth;
        result[1] = opt.outHeight;
        return result;
    }

    @Override
    public String calcSha1() {
        try {
            // Any exception here, not only an IOException, falls back to super.calcSha1().
            return FileUtils.getSha1(getPathRecord());
        } catch (Exception e) {
            return super.calcSha1();
        }
    }

    @Override
    public ExifInterface getExifInterface() throws IOException {
        // Once set, later calls reuse this instance without reopening the file; a failed
        // construction leaves it null, so the next call tries again.
        if (mExifInterface == null) {
            try (InputStream in = openInputStream()) {
                mExifInterface = new ExifInterface(in);
            }
        }
        return mExifInterface;
    }

    /**
     * Each call opens a new descriptor and stream that the caller must close; the FileOperation
     * closes when this method returns.
     */
    public final InputStream openInputStream() throws IOException {
        try (FileOperation operation = FileOperation.begin("LocalSecretImageValueCalculator",
                "LocalSecretImageValueCalculator")) {
            CheckAction action = operation.checkAction(getPathRecord());
            // Fails with IOException if the check does not pass or the path is not a regular file.
            if (!action.run() || !action.getDocumentFile().isFile()) {
                DefaultLogger.e(LocalSecretImageValueCalculator.class.getSimpleName(), "open inputStream error, document invalidate");
                throw new IOException("invalidate document");
            }
            ParcelFileDescriptor parcelFileDescriptor = action.openReadFileDescriptor();
            // The stream is built with the local secret key, the stored document length as
            // fileSize, and isVideo false.
            return new SecretDecryptFileInputStreamWrapper.Builder(parcelFileDescriptor).secretKey(
                    CloudUtils.SecretAlbumUtils.getLocalSecretKey()).fileSize(action.getDocumentFile().length()).isVideo(false).build();
        }
    }
}
