/*
 * Base for cloud image items. Bitmap and region-decoder requests reuse the local-image job classes
 * over the item's file path. Supported operations start from GalleryDBHelper's flags and are then
 * adjusted: fixed bits are cleared and set, and bit 1 follows canDelete(). Details are extended
 * from the stored exif JSON with taken time, rotation, camera fields, a parsed focal length and a
 * sharer name.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.LocalImage;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryTimeUtils;
import com.miui.gallery.util.ThreadPool;

import org.json.JSONObject;

public abstract class CloudImageBase extends CloudMediaItem {

    /**
     * Every instance, built from either constructor, takes a fresh nextVersionNumber().
     */
    public CloudImageBase(Path path, Cursor cursor, boolean owner) {
        super(path, nextVersionNumber(), cursor, owner);
    }

    public CloudImageBase(Uri baseUri, Path path, int cloudId, boolean owner) {
        super(baseUri, path, nextVersionNumber(), cloudId, owner);
    }

    @Override
    public boolean isImage() {
        return true;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Decoding goes through the local-image request, so it reads whatever file backs this
        // item.
        return new LocalImage.LocalImageRequest(GalleryAppImpl.sGetGalleryContext(), this, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalImage.LocalLargeImageRequest(getFilePath());
    }

    @Override
    public int getSupportedOperations() {
        // For example, if the helper returns 0x20b and canDelete() is false, clearing 0x20a gives
        // 0x1, setting 0x100000 gives 0x100001, and clearing bit 1 leaves 0x100000.
        int operation = GalleryDBHelper.getImageSupportedOperations(getFilePath(), getMimeType(),
                getLatitude(), getLongitude());
        operation &= ~0x20a;
        operation |= 0x100000;
        if (canDelete()) {
            operation = operation | 1;
        } else {
            operation = operation & ~1;
        }

        return operation;
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    /**
     * Parses the "focalLength" exif value written as a "numerator/denominator" fraction.
     */
    private Double getFocalLength() {
        Double focalLength = null;
        String focalLengthString = getJsonExifString("focalLength");
        if (focalLengthString != null) {
            try {
                // The text is split at the first "/": "50/10" yields 5.0. A missing slash, a zero
                // denominator or unparseable text leaves the result null, so no focal length is
                // recorded.
                int separator = focalLengthString.indexOf("/");
                if (separator != -1) {
                    double fastComponent = Double.parseDouble(focalLengthString.substring(separator + 1));
                    if (fastComponent != 0) {
                        double slowComponent = Double.parseDouble(focalLengthString.substring(0, separator));
                        focalLength = slowComponent / fastComponent;
                    }
                }

            } catch (NumberFormatException e) {
                // Keep focalLength null
            }
        }
        return focalLength;
    }


    private void setExifDataInteger(MediaDetails details, Integer value, int key) {
        // A null exif integer adds no entry instead of writing the text "null".
        if (value != null) {
            MediaDetails.setExifData(details, String.valueOf(value), key);
        }
    }

    private void setExifFocalLength(MediaDetails details) {
        Double focalLength = getFocalLength();
        if (focalLength != null) {
            MediaDetails.setFocalLength(details, focalLength);
        }
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // Everything below runs only when exif JSON exists; without it the details are exactly the
        // superclass's.
        JSONObject exifJsonObject = mDBMediaItem.getExifInfo();
        if (exifJsonObject != null) {
            // if taken time exists
            String dateTimeString = GalleryTimeUtils.parseTakenDateTimeLT(exifJsonObject);
            // An empty or missing taken time is skipped so no blank date row appears.
            if (!TextUtils.isEmpty(dateTimeString)) {
                details.addDetail(1, dateTimeString);
            }

            details.addDetail(10, getRotation());
            setExifDataInteger(details, getJsonExifInteger("flash"),
                    102);

            setExifDataInteger(details, getJsonExifInteger("imageWidth"),
                    8);

            setExifDataInteger(details, getJsonExifInteger("imageLength"),
                    9);

            MediaDetails.setExifData(details, getJsonExifString("make"),
                    100);

            MediaDetails.setExifData(details, getJsonExifString("model"),
                    101);

            MediaDetails.setExifData(details, getJsonExifString("FNumber"),
                    105);

            MediaDetails.setExifData(details, getJsonExifString("ISOSpeedRatings"),
                    108);

            setExifDataInteger(details, getJsonExifInteger("whiteBalance"),
                    104);

            MediaDetails.setExifData(details, getJsonExifString("exposureTime"),
                    107);

            setExifFocalLength(details);

            // Items owned by the user show a resource string as the sharer, while other items show
            // the owner's name.
            String sharer =isMine() ? GalleryAppImpl.sGetAndroidContext().getResources().getString(2131362319) : getOwnerName();
            details.addDetail(7, sharer);
        }
        return details;

    }
}
