/*
 * Hashes a resettable stream's whole content with SHA-1 and returns it as 40 lower-case hex
 * characters. It returns null for a null stream or when reading fails.
 */
package com.miui.gallery.scanner.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import miuix.io.ResettableInputStream;

/** The SHA-1 of a value calculator's stream, read from its start (the stream is reset before and after). */
final class StreamSha1 {
    private StreamSha1() {
    }

    static String of(ResettableInputStream is) {
        if (is == null) {
            return null;
        }
        try {
            // Rewinds first so the hash covers the whole file even if an earlier reader left the
            // stream mid-way.
            is.reset();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = is.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            // Rewinds again so the next reader, such as Exif or bitmap decoding, starts at the
            // beginning.
            is.reset();
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The mask turns a signed byte into 0..255, so -1 prints as "ff", and %02x pads 10
                // to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
