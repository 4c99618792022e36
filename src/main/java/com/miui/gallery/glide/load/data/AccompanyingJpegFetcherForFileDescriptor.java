/*
 * Opens the jpeg that the camera saved next to a RAW .dng, so a thumbnail can be shown without
 * decoding the raw file. load maps the raw path to the sibling jpeg with wrapRawFilePath,
 * validates it with checkJpeg and returns a read descriptor. Any failure, or a device where the
 * feature is off, surfaces as an IllegalArgumentException rather than a null result.
 */
package com.miui.gallery.glide.load.data;

import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.util.BaseFeatureUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.Scheme;
import com.miui.gallery.util.XmpHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.io.ResettableInputStream;

public class AccompanyingJpegFetcherForFileDescriptor implements IThumbFetcher<String, ParcelFileDescriptor> {
    /**
     * Group 1 is the folder before RAW/, group 3 the base name and group 4 an optional numeric
     * suffix. For ".../Camera/RAW/IMG_123_456_2.dng" the jpeg path becomes
     * ".../Camera/IMG_123_456.jpg", dropping both RAW/ and "_2".
     */
    public static final Pattern sRawNamePattern = Pattern.compile("(.*)(RAW/)(IMG_[0-9]*_[0-9]*)(_*[0-9]*)(\\.dng)", Pattern.CASE_INSENSITIVE);

    @Override
    public ParcelFileDescriptor load(String rawPath) throws IOException {
        if (DeviceFeature.isHighEndDevice() || BaseFeatureUtil.isDisableFastDisplayRaw()) {
            throw new IllegalArgumentException("device disable fast display raw");
        }
        try (FileOperation operation = FileOperation.begin("AccompanyingJpegFetcherForFile", "load")) {
            rawPath = Scheme.FILE.crop(rawPath);
            // When no sibling jpeg exists this is still the .dng path, which checkJpeg rejects by
            // its name, so load throws.
            String jpegPath = wrapRawFilePath(rawPath);
            CheckAction checkAction = operation.checkAction(jpegPath);
            DocumentFile jpegFile = checkAction.getDocumentFile();
            boolean run = checkAction.run();
            if (!run || !checkJpeg(jpegPath, checkAction)) {
                throw new IllegalArgumentException(String.format("jpeg is null or not exists or checkJpeg [%s, %s] failed", jpegPath, jpegFile));
            }
            // Opened inside the try block, so the descriptor is obtained before the FileOperation
            // is closed.
            return checkAction.openReadFileDescriptor();
        }
    }

    // Maps a camera RAW/IMG_*.dng path to its sibling jpeg when that file exists, otherwise returns the input path.
    public static String wrapRawFilePath(String rawPath) throws FileNotFoundException {
        try (FileOperation operation = FileOperation.begin("AccompanyingJpegFetcherForFile", "wrapRawFilePath")) {
            CheckAction checkAction = operation.checkAction(rawPath);
            boolean run = checkAction.run();
            if (run && checkAction.getDocumentFile().isFile()) {
                String jpegPath;
                Matcher matcher = sRawNamePattern.matcher(rawPath);
                // A regular file that is not under RAW/ or not named IMG_*.dng throws here, while
                // a missing raw file only falls through to return the input path.
                if (matcher.find()) {
                    jpegPath = matcher.group(1) + matcher.group(3) + ".jpg";
                } else {
                    throw new IllegalArgumentException(String.format("%s is not a dng from system camera or has been moved.", rawPath));
                }
                CheckAction jpegAction = operation.checkAction(jpegPath);
                if (jpegAction.run() && jpegAction.getDocumentFile().isFile()) {
                    return jpegPath;
                }
            }
            return rawPath;
        }
    }

    // Accepts only a 4:3 jpeg without zoom, with the expected filter id and without XMP metadata.
    public static boolean checkJpeg(String path, CheckAction checkAction) throws IOException {
        String name = checkAction.getDocumentFile().getName();
        // The name is checked before the file is opened, so non-jpg paths are never read.
        if (name == null || !name.endsWith(".jpg")) {
            return false;
        }
        try (ResettableInputStream is = new ResettableInputStream(path)) {
        BitmapFactory.Options size = miuix.graphics.BitmapFactory.getBitmapSize(is);
        int minSize = Math.min(size.outWidth, size.outHeight);
        int maxSize = Math.max(size.outWidth, size.outHeight);
        // Taking min over max treats portrait and landscape alike: 3000x4000 and 4000x3000 both
        // give 0.75, within the 0.001 tolerance.
        float ratio = minSize / (float) maxSize;
        if (!BaseMiscUtil.floatNear(0.75F, ratio, 0.001F)) {
            is.close();
            return false;
        }
        if (!BaseMiscUtil.doubleEquals(ExifUtil.getXiaomiCommentZoomMultiple(is), 1)) {
            is.close();
            return false;
        }
        int xiaomiCommentFilterId = ExifUtil.getXiaomiCommentFilterId(is);
        if (xiaomiCommentFilterId != 66048) {
            is.close();
            return false;
        }
        // Rewinds so XMP parsing starts from the first byte of the file.
        is.reset();
        if (XmpHelper.extractXMPMeta(is) != null) {
            is.close();
            return false;
        }
        is.close();
        return true;
        }
    }
}
