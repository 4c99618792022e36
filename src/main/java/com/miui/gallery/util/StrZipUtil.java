/*
 * Converts strings to and from a GZIP-compressed form carried inside a String; both methods return
 * null or empty input unchanged.
 */
package com.miui.gallery.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StrZipUtil {

    public static String compress(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes());
        // Closing writes the GZIP trailer into out, so it must happen before out is read.
        gzip.close();
        // ISO-8859-1 maps each byte to exactly one char, so uncompress can recover the exact
        // compressed bytes by encoding with the same charset. The uncompressed bytes written here
        // come from the platform default charset.
        return out.toString("ISO-8859-1");
    }

    public static String uncompress(String compressed) throws IOException {
        if (compressed == null || compressed.length() == 0) {
            return compressed;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed.getBytes("ISO-8859-1"));
        InputStream gunzip = new GZIPInputStream(in);
        try {
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            gunzip.close();
        }

        return out.toString();// toString()使用平台默认编码
    }

}
