/*
 * Keeps a map of EXIF tags for the image editor, fills it from a JPEG stream with readExif, and
 * writes it back into a new JPEG through the stream from getExifWriterStream. Tags are int keys
 * made by defineTag, and NAMES maps each to the androidx.exifinterface attribute that actually
 * reads or writes it; a key with no name is held but never written. Values are kept as the text
 * androidx returns or String.valueOf gives. Writing buffers the whole image in memory, copies it
 * to a temporary file for androidx to edit in place, and streams that file to the target.
 */
package com.miui.gallery3d.exif;

import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's EXIF reader and writer: reads the known tags of a JPEG, keeps a set of tags, and writes them into
 * the JPEG that goes through getExifWriterStream. A tag key holds its IFD in the high half and the EXIF tag id in
 * the low half. Reading and writing go through androidx.exifinterface.
 */
public class ExifInterface {
    private static final String TAG = "ExifInterface";

    private static final int IFD_0 = 0;
    private static final int IFD_EXIF = 2;
    private static final int IFD_GPS = 4;

    private static int defineTag(int ifd, int tagId) {
        // The IFD goes above bit 16 and the tag id into the low 16 bits: TAG_ORIENTATION is (0 <<
        // 16) | 0x0112 = 0x0112, and TAG_EXPOSURE_TIME is (2 << 16) | 0x829A = 0x2829A. The IFD
        // only keeps keys apart; androidx finds each tag by its name.
        return (ifd << 16) | (tagId & 0xffff);
    }

    public static final int TAG_IMAGE_WIDTH = defineTag(IFD_0, 0x0100);
    public static final int TAG_IMAGE_LENGTH = defineTag(IFD_0, 0x0101);
    public static final int TAG_MAKE = defineTag(IFD_0, 0x010F);
    public static final int TAG_MODEL = defineTag(IFD_0, 0x0110);
    public static final int TAG_ORIENTATION = defineTag(IFD_0, 0x0112);
    public static final int TAG_DATE_TIME = defineTag(IFD_0, 0x0132);
    public static final int TAG_EXPOSURE_TIME = defineTag(IFD_EXIF, 0x829A);
    public static final int TAG_F_NUMBER = defineTag(IFD_EXIF, 0x829D);
    public static final int TAG_ISO_SPEED_RATINGS = defineTag(IFD_EXIF, 0x8827);
    public static final int TAG_DATE_TIME_ORIGINAL = defineTag(IFD_EXIF, 0x9003);
    public static final int TAG_DATE_TIME_DIGITIZED = defineTag(IFD_EXIF, 0x9004);
    public static final int TAG_FLASH = defineTag(IFD_EXIF, 0x9209);
    public static final int TAG_FOCAL_LENGTH = defineTag(IFD_EXIF, 0x920A);
    public static final int TAG_USER_COMMENT = defineTag(IFD_EXIF, 0x9286);
    public static final int TAG_XIAOMI_COMMENT = defineTag(IFD_0, 0x9A00);
    public static final int TAG_WHITE_BALANCE = defineTag(IFD_EXIF, 0xA403);
    public static final int TAG_GPS_LATITUDE_REF = defineTag(IFD_GPS, 0x0001);
    public static final int TAG_GPS_LATITUDE = defineTag(IFD_GPS, 0x0002);
    public static final int TAG_GPS_LONGITUDE_REF = defineTag(IFD_GPS, 0x0003);
    public static final int TAG_GPS_LONGITUDE = defineTag(IFD_GPS, 0x0004);
    public static final int TAG_GPS_ALTITUDE_REF = defineTag(IFD_GPS, 0x0005);
    public static final int TAG_GPS_ALTITUDE = defineTag(IFD_GPS, 0x0006);

    /** The androidx attribute name of each tag that is read and written. */
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(TAG_IMAGE_WIDTH, androidx.exifinterface.media.ExifInterface.TAG_IMAGE_WIDTH);
        NAMES.put(TAG_IMAGE_LENGTH, androidx.exifinterface.media.ExifInterface.TAG_IMAGE_LENGTH);
        NAMES.put(TAG_MAKE, androidx.exifinterface.media.ExifInterface.TAG_MAKE);
        NAMES.put(TAG_MODEL, androidx.exifinterface.media.ExifInterface.TAG_MODEL);
        NAMES.put(TAG_ORIENTATION, androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION);
        NAMES.put(TAG_DATE_TIME, androidx.exifinterface.media.ExifInterface.TAG_DATETIME);
        NAMES.put(TAG_EXPOSURE_TIME, androidx.exifinterface.media.ExifInterface.TAG_EXPOSURE_TIME);
        NAMES.put(TAG_F_NUMBER, androidx.exifinterface.media.ExifInterface.TAG_F_NUMBER);
        NAMES.put(TAG_ISO_SPEED_RATINGS, androidx.exifinterface.media.ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        NAMES.put(TAG_DATE_TIME_ORIGINAL, androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL);
        NAMES.put(TAG_DATE_TIME_DIGITIZED, androidx.exifinterface.media.ExifInterface.TAG_DATETIME_DIGITIZED);
        NAMES.put(TAG_FLASH, androidx.exifinterface.media.ExifInterface.TAG_FLASH);
        NAMES.put(TAG_FOCAL_LENGTH, androidx.exifinterface.media.ExifInterface.TAG_FOCAL_LENGTH);
        NAMES.put(TAG_USER_COMMENT, androidx.exifinterface.media.ExifInterface.TAG_USER_COMMENT);
        NAMES.put(TAG_WHITE_BALANCE, androidx.exifinterface.media.ExifInterface.TAG_WHITE_BALANCE);
        NAMES.put(TAG_GPS_LATITUDE_REF, androidx.exifinterface.media.ExifInterface.TAG_GPS_LATITUDE_REF);
        NAMES.put(TAG_GPS_LATITUDE, androidx.exifinterface.media.ExifInterface.TAG_GPS_LATITUDE);
        NAMES.put(TAG_GPS_LONGITUDE_REF, androidx.exifinterface.media.ExifInterface.TAG_GPS_LONGITUDE_REF);
        NAMES.put(TAG_GPS_LONGITUDE, androidx.exifinterface.media.ExifInterface.TAG_GPS_LONGITUDE);
        NAMES.put(TAG_GPS_ALTITUDE_REF, androidx.exifinterface.media.ExifInterface.TAG_GPS_ALTITUDE_REF);
        NAMES.put(TAG_GPS_ALTITUDE, androidx.exifinterface.media.ExifInterface.TAG_GPS_ALTITUDE);
    }

    /**
     * Kept in insertion order, so getAllTags lists tags in the order read, then in the order set.
     */
    private final Map<Integer, ExifTag> mTags = new LinkedHashMap<>();

    public static short getTrueTagKey(int tag) {
        // The cast keeps the low 16 bits, the EXIF tag id. Ids above 0x7FFF come out negative
        // (0x829A becomes -32102), so callers mask with 0xffff, as ExifTag.toString does.
        return (short) tag;
    }

    public static int getRotationForOrientationValue(short orientation) {
        // Only the three plain rotations map; 1, mirrored orientations and any other value give 0.
        switch (orientation) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    public static short getOrientationValueForRotation(int degrees) {
        // Any angle is first brought into 0 to 359 and cut to quarter turns. -90 gives 270,
        // quarter 3, value 8; 450 gives 90, value 6; 45 rounds down to 0, value 1.
        switch (((degrees % 360) + 360) % 360 / 90) {
            case 1:
                return 6;
            case 2:
                return 3;
            case 3:
                return 8;
            default:
                return 1;
        }
    }

    /** Replaces the tags held with those of the JPEG read from inputStream. */
    public void readExif(InputStream inputStream) throws IOException, ExifInvalidFormatException {
        if (inputStream == null) {
            throw new IOException("no input");
        }
        androidx.exifinterface.media.ExifInterface reader;
        // RuntimeExceptions from the androidx reader become ExifInvalidFormatException; its
        // IOExceptions pass through.
        try {
            reader = new androidx.exifinterface.media.ExifInterface(inputStream);
        } catch (RuntimeException e) {
            throw new ExifInvalidFormatException("invalid exif", e);
        }
        // The old tags are cleared only once the reader is built, so a failed read leaves them in
        // place.
        mTags.clear();
        for (int i = 0; i < NAMES.size(); i++) {
            String value = reader.getAttribute(NAMES.valueAt(i));
            if (value != null) {
                mTags.put(NAMES.keyAt(i), new ExifTag(NAMES.keyAt(i), value));
            }
        }
    }

    public List<ExifTag> getAllTags() {
        // An empty set gives null rather than an empty list. Otherwise a new list is returned, so
        // changes to it leave the held tags alone.
        return mTags.isEmpty() ? null : new ArrayList<>(mTags.values());
    }

    public Integer getTagIntValue(int tag) {
        ExifTag exifTag = mTags.get(tag);
        if (exifTag == null) {
            return null;
        }
        try {
            // Only whole-number text parses after trimming; text such as "1/100" or "2.8" gives
            // null.
            return Integer.valueOf(exifTag.getValueAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public ExifTag buildTag(int tag, Object value) {
        return value == null ? null : new ExifTag(tag, String.valueOf(value));
    }

    public ExifTag setTag(ExifTag tag) {
        // Replaces any tag with the same key and returns the one replaced, or null.
        return tag == null ? null : mTags.put(tag.getKey(), tag);
    }

    /**
     * A stream that takes a JPEG and, when closed, writes it to out with the tags held set in its EXIF block.
     */
    public OutputStream getExifWriterStream(OutputStream target) {
        // Nothing reaches the target before close; every byte collects in the in-memory buffer.
        return new FilterOutputStream(new ByteArrayOutputStream()) {
            private boolean mClosed;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Without this override, FilterOutputStream would send arrays to the buffer one
                // byte at a time.
                this.out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // A second close does nothing, so the image is written and the target closed only
                // once.
                if (mClosed) {
                    return;
                }
                mClosed = true;
                byte[] jpeg = ((ByteArrayOutputStream) this.out).toByteArray();
                try {
                    writeWithExif(jpeg, target);
                } finally {
                    // The target is closed even when writing fails, so the caller's stream is
                    // finished once this stream is closed.
                    target.close();
                }
            }
        };
    }

    private void writeWithExif(byte[] jpeg, OutputStream out) throws IOException {
        // androidx saves attributes into a file given by path, so the image goes through a
        // temporary file in the default temporary directory.
        File temp = File.createTempFile("exif", ".jpg");
        try {
            try (OutputStream os = new FileOutputStream(temp)) {
                os.write(jpeg);
            }
            try {
                androidx.exifinterface.media.ExifInterface writer = new androidx.exifinterface.media.ExifInterface(temp.getPath());
                for (ExifTag tag : mTags.values()) {
                    String name = NAMES.get(tag.getKey());
                    if (name != null) {
                        writer.setAttribute(name, tag.getValueAsString());
                    }
                }
                writer.saveAttributes();
            } catch (IOException | RuntimeException e) {
                // The picture is still written, without the tags.
                Log.w(TAG, "write exif failed", e);
            }
            try (InputStream is = new FileInputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            // The temporary file is removed whether or not any step failed.
            temp.delete();
        }
    }
}
