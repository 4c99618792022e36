package com.miui.gallery.util;

import androidx.exifinterface.media.ExifInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Exif of the gallery's media. {@link #sSupportExifCreator} reads the Exif of an image stream, of each format
 * that the platform's Exif reader takes (JPEG, HEIF, PNG, WebP, raw).
 */
public class ExifUtil {

    /** Makes an Exif reader on a stream. */
    public interface ExifCreator {
        ExifInterface create(InputStream in) throws IOException;
    }

    public static final ExifCreator sSupportExifCreator = ExifInterface::new;

    /** The clockwise turn in degrees (0, 90, 180, 270) that an Exif orientation value asks for. */
    public static int exifOrientationToDegrees(int orientation) {
        return com.miui.gallery.common.Utils.exifOrientationToDegrees(orientation);
    }

    /** Whether an Exif orientation value (5 to 8: transposed or turned by 90 or 270 degrees) swaps width and height. */
    public static boolean isWidthHeightRotated(int orientation) {
        return orientation >= 5 && orientation <= 8;
    }

    /**
     * Whether the JPEG was taken with a front camera, as its Exif lens model says (the lens of a front camera is
     * named so, e.g. "... front camera ..."); false when the file has no such tag or can't be read.
     */
    public static boolean isFromFrontCamera(String path) {
        try {
            String lens = new ExifInterface(path).getAttribute(ExifInterface.TAG_LENS_MODEL);
            return lens != null && lens.toLowerCase(java.util.Locale.ROOT).contains("front");
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * What the gallery keeps in a thumbnail's Exif user comment: the SHA-1 and file name of the original it was made
     * from (a JSON object), so that a thumbnail is known for the original it stands for.
     */
    public static class UserCommentData {
        private static final String KEY_SHA1 = "sha1";
        private static final String KEY_FILE_NAME = "fileName";

        private final String mSha1;
        private final String mFileName;

        public UserCommentData(String sha1, String fileName) {
            mSha1 = sha1;
            mFileName = fileName;
        }

        public String getSha1() {
            return mSha1;
        }

        public String getFileName() {
            return mFileName;
        }

        public String toUserComment() {
            try {
                JSONObject json = new JSONObject();
                json.put(KEY_SHA1, mSha1);
                json.put(KEY_FILE_NAME, mFileName);
                return json.toString();
            } catch (JSONException e) {
                return null;
            }
        }

        /** The data of a user comment; null for a comment that is not the gallery's. */
        public static UserCommentData fromUserComment(String comment) {
            if (comment == null || comment.isEmpty()) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(comment);
                return new UserCommentData(json.optString(KEY_SHA1, null), json.optString(KEY_FILE_NAME, null));
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** The gallery's data in the file's Exif user comment; null when it has none. */
    public static UserCommentData getUserCommentData(String path) throws IOException {
        return UserCommentData.fromUserComment(new ExifInterface(path).getAttribute(ExifInterface.TAG_USER_COMMENT));
    }

    /** The original's SHA-1 kept in the user comment of a secret file's (decrypted) stream; null when it has none. */
    public static String getSecretFileUserCommentSha1(InputStream inputStream) throws IOException {
        UserCommentData data = UserCommentData.fromUserComment(
                new ExifInterface(inputStream).getAttribute(ExifInterface.TAG_USER_COMMENT));
        return data != null ? data.getSha1() : null;
    }

    /** The tag (IFD0, 0x9A00) in which the device's camera keeps its shot's data as JSON text. */
    private static final int TAG_XIAOMI_COMMENT = 0x9A00;

    /** The zoom of the shot as the camera's comment says ("zoomMultiple"); 0 when the file has none. */
    public static double getXiaomiCommentZoomMultiple(miuix.io.ResettableInputStream is) {
        JSONObject comment = getXiaomiComment(is);
        return comment != null ? comment.optDouble("zoomMultiple", 0) : 0;
    }

    /** The camera filter of the shot as the camera's comment says ("filterId"); 0 when the file has none. */
    public static int getXiaomiCommentFilterId(miuix.io.ResettableInputStream is) {
        JSONObject comment = getXiaomiComment(is);
        return comment != null ? comment.optInt("filterId", 0) : 0;
    }

    /** The camera's comment of a JPEG (read from its start), null when it has none. */
    private static JSONObject getXiaomiComment(miuix.io.ResettableInputStream is) {
        try {
            is.reset();
            java.io.DataInputStream in = new java.io.DataInputStream(is);
            if (in.readUnsignedShort() != 0xFFD8) {
                return null;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                int length = in.readUnsignedShort() - 2;
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == 0xFFE1 && length > 14 && segment[0] == 'E' && segment[1] == 'x' && segment[2] == 'i'
                        && segment[3] == 'f') {
                    String text = readIfd0Text(java.nio.ByteBuffer.wrap(segment, 6, length - 6).slice(), TAG_XIAOMI_COMMENT);
                    return text != null ? new JSONObject(text) : null;
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    /** The text of an ASCII or undefined-type entry of a TIFF block's first IFD; null when it has none. */
    private static String readIfd0Text(java.nio.ByteBuffer tiff, int tag) {
        tiff.order(tiff.getShort(0) == 0x4949 ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
        int ifd = tiff.getInt(4);
        int entries = tiff.getShort(ifd) & 0xFFFF;
        for (int i = 0; i < entries; i++) {
            int entry = ifd + 2 + i * 12;
            if ((tiff.getShort(entry) & 0xFFFF) != tag) {
                continue;
            }
            int count = tiff.getInt(entry + 4);
            int offset = count <= 4 ? entry + 8 : tiff.getInt(entry + 8);
            byte[] bytes = new byte[count];
            for (int j = 0; j < count; j++) {
                bytes[j] = tiff.get(offset + j);
            }
            return new String(bytes, java.nio.charset.StandardCharsets.UTF_8).replace('\0', ' ').trim();
        }
        return null;
    }
}
