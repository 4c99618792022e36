// Stand-in for jcodec's MP4Util as in the vendor's jcodec build: the served jcodec (0.2.5) has no
// parseMeta(File), which the video component calls, and a class of the same name can't stand beside it.
// parseMeta reads the QuickTime keyed metadata of a file: moov/meta with its 'keys' and 'ilst' atoms.
package org.jcodec.containers.mp4;

import org.jcodec.containers.mp4.boxes.MetaBox;
import org.jcodec.containers.mp4.boxes.MetaValue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MP4Util {

    /** The keyed metadata of the file's movie; null when it has no moov/meta atom. */
    public static MetaBox parseMeta(File file) throws IOException {
        ByteBuffer moov = null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long length = raf.length();
            while (pos + 8 <= length) {
                raf.seek(pos);
                long size = raf.readInt() & 0xffffffffL;
                String type = readType(raf);
                int header = 8;
                if (size == 1) {
                    size = raf.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < header) {
                    return null;
                }
                if ("moov".equals(type)) {
                    byte[] body = new byte[(int) (size - header)];
                    raf.readFully(body);
                    moov = ByteBuffer.wrap(body);
                    break;
                }
                pos += size;
            }
        }
        if (moov == null) {
            return null;
        }
        ByteBuffer meta = findChild(moov, "meta");
        if (meta == null) {
            return null;
        }
        // An ISO 'meta' atom starts with version and flags; a QuickTime one starts with its children.
        if (meta.remaining() >= 12 && !isType(meta, meta.position() + 4, "hdlr")
                && !isType(meta, meta.position() + 4, "keys")) {
            meta.position(meta.position() + 4);
        }
        ByteBuffer keys = findChild(meta.duplicate(), "keys");
        ByteBuffer ilst = findChild(meta.duplicate(), "ilst");
        MetaBox box = new MetaBox();
        if (keys == null || ilst == null) {
            return box;
        }
        List<String> names = new ArrayList<>();
        keys.getInt();
        int count = keys.getInt();
        for (int i = 0; i < count && keys.remaining() >= 8; i++) {
            int keySize = keys.getInt();
            keys.getInt();
            byte[] name = new byte[keySize - 8];
            keys.get(name);
            names.add(new String(name, StandardCharsets.UTF_8));
        }
        while (ilst.remaining() >= 8) {
            int itemSize = ilst.getInt();
            int index = ilst.getInt();
            if (itemSize < 8 || itemSize - 8 > ilst.remaining()) {
                break;
            }
            ByteBuffer item = slice(ilst, itemSize - 8);
            ByteBuffer data = findChild(item, "data");
            if (data != null && data.remaining() >= 8 && index >= 1 && index <= names.size()) {
                int type = data.getInt() & 0xffffff;
                data.getInt();
                byte[] value = new byte[data.remaining()];
                data.get(value);
                box.getKeyedMeta().put(names.get(index - 1), new MetaValue(type, value));
            }
        }
        return box;
    }

    private static String readType(RandomAccessFile raf) throws IOException {
        byte[] type = new byte[4];
        raf.readFully(type);
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    private static boolean isType(ByteBuffer buf, int at, String type) {
        if (at + 4 > buf.limit()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (buf.get(at + i) != type.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** The body of the first child atom of the given type, read from the buffer's position on. */
    private static ByteBuffer findChild(ByteBuffer buf, String type) {
        while (buf.remaining() >= 8) {
            int size = buf.getInt();
            boolean match = isType(buf, buf.position(), type);
            buf.position(buf.position() + 4);
            if (size < 8 || size - 8 > buf.remaining()) {
                return null;
            }
            ByteBuffer body = slice(buf, size - 8);
            if (match) {
                return body;
            }
        }
        return null;
    }

    private static ByteBuffer slice(ByteBuffer buf, int length) {
        ByteBuffer body = buf.slice();
        body.limit(length);
        buf.position(buf.position() + length);
        return body;
    }
}
