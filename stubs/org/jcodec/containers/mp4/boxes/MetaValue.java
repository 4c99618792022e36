// Stand-in for jcodec's MetaValue, as in the vendor's jcodec build (see MP4Util here): one value of an
// MP4 file's keyed metadata ('mdta' keys), with the type code of its 'data' atom.
package org.jcodec.containers.mp4.boxes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MetaValue {
    public static final int TYPE_STRING_UTF8 = 1;
    public static final int TYPE_INT_BE = 21;
    public static final int TYPE_UINT_BE = 22;
    public static final int TYPE_FLOAT_32 = 23;
    public static final int TYPE_FLOAT_64 = 24;

    private final int type;
    private final byte[] data;

    public MetaValue(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public boolean isInt() {
        return type == TYPE_INT_BE || type == TYPE_UINT_BE;
    }

    public boolean isFloat() {
        return type == TYPE_FLOAT_32 || type == TYPE_FLOAT_64;
    }

    /** The value of an integer atom (1 to 4 bytes, big-endian); 0 for other types. */
    public int getInt() {
        if (!isInt()) {
            return 0;
        }
        int n = Math.min(data.length, 4);
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | (data[i] & 0xff);
        }
        if (type == TYPE_INT_BE && n > 0 && n < 4) {
            int shift = 32 - 8 * n;
            value = (value << shift) >> shift;
        }
        return value;
    }

    /** The value of a float atom; 0 for other types. */
    public float getFloat() {
        if (type == TYPE_FLOAT_32 && data.length >= 4) {
            return ByteBuffer.wrap(data).getFloat();
        }
        if (type == TYPE_FLOAT_64 && data.length >= 8) {
            return (float) ByteBuffer.wrap(data).getDouble();
        }
        return 0;
    }

    public String getString() {
        return type == TYPE_STRING_UTF8 ? new String(data, StandardCharsets.UTF_8) : null;
    }

    @Override
    public String toString() {
        if (isInt()) {
            return String.valueOf(getInt());
        }
        if (isFloat()) {
            return String.valueOf(getFloat());
        }
        return getString();
    }
}
