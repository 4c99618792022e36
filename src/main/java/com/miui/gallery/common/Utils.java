/*
 * Builds a 256-entry CRC-64 lookup table once, when the class loads, and uses it to fold a byte
 * array or a UTF-8 string into a 64-bit key. getBytesByLong and getLongFromBytes turn such a long
 * into eight little-endian bytes and back. The other helpers keep no shared state, and each works
 * on its arguments alone.
 */
package com.miui.gallery.common;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The old GL core's general helpers: assertions, null checks, math and byte helpers, CRC-64 keys
 * for the disk caches and MD5 hashing.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
    /**
     * Entry i is the register after byte i has been shifted through eight rounds, so the main loop
     * handles a whole byte with one lookup.
     */
    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long part = i;
            for (int j = 0; j < 8; j++) {
                // When the low bit is set, the polynomial is folded in after the right shift;
                // otherwise the shift alone moves the register.
                long x = ((int) part & 1) != 0 ? POLY64REV : 0;
                part = (part >> 1) ^ x;
            }
            CRC_TABLE[i] = part;
        }
    }

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static void assertTrue(boolean cond, String message, Object... args) {
        if (!cond) {
            // The message is formatted only when arguments are given, so a message with a literal
            // percent sign and no arguments is thrown as it is.
            throw new AssertionError(args == null || args.length == 0 ? message : String.format(message, args));
        }
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean equals(Object a, Object b) {
        // Null equals only null; otherwise a's own equals decides.
        return a == b || (a != null && a.equals(b));
    }

    public static int clamp(int x, int min, int max) {
        // The max test runs first, so when min exceeds max the result is max: clamp(5, 10, 3)
        // gives 3.
        return x > max ? max : (x < min ? min : x);
    }

    public static float clamp(float x, float min, float max) {
        return x > max ? max : (x < min ? min : x);
    }

    public static long clamp(long x, long min, long max) {
        return x > max ? max : (x < min ? min : x);
    }

    /** The smallest power of two not below {@code n} (n > 0). */
    public static int nextPowerOf2(int n) {
        // Above 2^30 the next power of two would leave the int range, so such n are refused.
        if (n <= 0 || n > (1 << 30)) {
            throw new IllegalArgumentException("n is invalid: " + n);
        }
        // Subtracting one keeps an exact power unchanged, and the shifts then copy the highest set
        // bit into every lower bit: 20 becomes 19 (10011), then 11111 = 31, and 31 + 1 gives 32.
        n -= 1;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        n |= n >> 1;
        return n + 1;
    }

    /** The largest power of two not above {@code n} (n > 0). */
    public static int prevPowerOf2(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException();
        }
        return Integer.highestOneBit(n);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int sign(long value) {
        return Long.signum(value);
    }

    public static boolean floatEquals(float a, float b) {
        // The tolerance is absolute and does not scale with the size of the values.
        return Math.abs(a - b) < 1.0E-6f;
    }

    public static long crc64Long(String in) {
        // A null or empty string gives 0 without touching the table, while an empty byte array
        // returns the all-ones start value.
        if (in == null || in.length() == 0) {
            return 0;
        }
        return crc64Long(in.getBytes(StandardCharsets.UTF_8));
    }

    public static long crc64Long(byte[] buffer) {
        long crc = INITIALCRC;
        for (byte b : buffer) {
            // Each byte selects a table entry by the register's low eight bits xor the byte, and
            // that entry is xored into the register shifted right by eight.
            crc = CRC_TABLE[(((int) crc) ^ b) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    public static byte[] getBytesByLong(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte 0 holds the lowest eight bits, so 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    /** Reads the little-endian long that {@link #getBytesByLong(long)} wrote at {@code offset}. */
    public static long getLongFromBytes(byte[] bytes, int offset) {
        long value = 0;
        // Walks from the most significant byte at offset + 7 down to offset, masking each byte to
        // stop sign extension; offset + 8 must not pass the array length.
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xffL);
        }
        return value;
    }

    public static int exifOrientationToDegrees(int orientation) {
        // The EXIF orientation codes for plain rotations; every other code gives 0 degrees.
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

    public static Uri getUriFromPath(String path) {
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /** Keeps the first and last character of a name that goes into a log, masking the rest. */
    public static String maskDebugInfo(CharSequence info) {
        if (info == null) {
            return null;
        }
        int len = info.length();
        // Lengths 0 to 2 all give two stars, so a short name shows neither its characters nor its
        // exact length; "abcd" gives "a**d".
        if (len <= 2) {
            return "**";
        }
        StringBuilder sb = new StringBuilder().append(info.charAt(0));
        for (int i = 1; i < len - 1; i++) {
            sb.append('*');
        }
        return sb.append(info.charAt(len - 1)).toString();
    }

    public static String getMd5Hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes prints as two lowercase hex digits, so the hash has
                // 32 characters.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    /** Waits on the object, keeping the thread's interrupt flag instead of throwing. */
    public static void waitWithoutInterrupt(Object object) {
        try {
            // The caller must hold the object's monitor. The call returns after a single wake-up,
            // so a caller waiting for a condition rechecks it in a loop.
            object.wait();
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since throwing InterruptedException cleared it, so
            // code further up still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            Log.w(TAG, "close fail", t);
        }
    }
}
