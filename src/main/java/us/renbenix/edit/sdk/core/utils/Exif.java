package us.renbenix.edit.sdk.core.utils;

/**
 * Helpers for the EXIF (TIFF) byte layout: reading and writing integers of 1 to 4 bytes in either byte
 * order, and the mapping between rotation degrees and the orientation tag's values.
 */
public class Exif {

    /** Reads the unsigned integer of length bytes at offset. */
    public static long pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[littleEndian ? offset + length - 1 - i : offset + i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /** Writes value as length bytes at offset of dst. */
    public static void unpack(byte[] dst, long value, int length, int offset, boolean littleEndian) {
        for (int i = 0; i < length; i++) {
            byte b = (byte) ((value >> (8 * i)) & 0xFF);
            dst[littleEndian ? offset + i : offset + length - 1 - i] = b;
        }
    }

    /** Value as length bytes. */
    public static byte[] unpack(long value, int length, boolean littleEndian) {
        byte[] bytes = new byte[length];
        unpack(bytes, value, length, 0, littleEndian);
        return bytes;
    }

    /** The orientation tag's value for a clockwise rotation in degrees (1 for none). */
    public static int getOrientationFlag(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    /** The clockwise rotation in degrees for the orientation tag's value (0 for none or unknown). */
    public static int getOrientation(int flag) {
        switch (flag) {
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
}
