/*
 * Walks a JPEG stream's marker segments from its SOI: each segment is read whole by its length
 * field and dropped unless it is an APP1 that begins with the XMP namespace header, whose
 * remaining bytes go to the XMP library's parser. The walk gives null at the start of scan or end
 * of image, at a non-marker byte, on a short stream or on a parse error (logged); the stream is
 * left open.
 */
package com.miui.gallery.util;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The XMP packet of a JPEG file: the APP1 segment whose header is the XMP namespace, before the image data.
 */
public class XmpHelper {
    private static final String TAG = "XmpHelper";
    /**
     * The trailing NUL is part of the header; ISO-8859-1 keeps one byte per character, 29 bytes in
     * all.
     */
    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.ISO_8859_1);
    private static final int M_SOI = 0xD8;
    private static final int M_APP1 = 0xE1;
    private static final int M_SOS = 0xDA;
    private static final int M_EOI = 0xD9;

    /** The XMP of a JPEG stream read from its start, or null when it has none or is no JPEG. */
    public static XMPMeta extractXMPMeta(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(is);
            if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != M_SOI) {
                return null;
            }
            while (true) {
                int b = in.readUnsignedByte();
                if (b != 0xFF) {
                    return null;
                }
                int marker = in.readUnsignedByte();
                // Extra 0xFF fill bytes may come before a marker.
                while (marker == 0xFF) {
                    marker = in.readUnsignedByte();
                }
                if (marker == M_SOS || marker == M_EOI) {
                    return null;
                }
                // The length field counts its own two bytes: 0x0010 leaves 14 payload bytes.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                if (marker == M_APP1 && length > XMP_HEADER.length
                        && Arrays.equals(Arrays.copyOf(segment, XMP_HEADER.length), XMP_HEADER)) {
                    byte[] packet = Arrays.copyOfRange(segment, XMP_HEADER.length, length);
                    return XMPMetaFactory.parseFromBuffer(packet);
                }
            }
        } catch (IOException | XMPException e) {
            DefaultLogger.w(TAG, "extractXMPMeta: " + e);
            return null;
        }
    }
}
