/*
 * Reads the whole GIF stream into memory when constructed, checks the header and counts the
 * complete image descriptors, so a frame cut off at the end is not counted. readContents walks the
 * blocks again from the start. A graphic control extension sets the delay, disposal and
 * transparency for the next image. Each image is LZW-decoded into color indices, drawn onto the
 * shared full-size canvas over what the previous frame's disposal left, copied into a Bitmap and
 * queued. The cursor pos, the color tables and the last* fields are shared between these steps,
 * and reset clears the disposal history before a replay.
 */
package com.miui.gallery.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Decodes a GIF (87a/89a) frame by frame: the stream is read once into memory; {@link #readContents()} decodes every
 * frame in order (LZW, interlacing, the frames' disposal and transparency) into a full-size {@link GifFrame} that
 * it hands to {@link #push}; {@link #reset()} goes back to the first frame for the next loop. The frames wait in
 * {@link #queue} until {@link #pop()} takes them. Written from its subclass GifDecoderWrapper.
 */
public class GifDecoder {
    /** The largest side of a texture that the GL renderer takes. */
    private static final int MAX_TEXTURE_SIZE = 4096;
    /**
     * Capacity of the LZW dictionary: GIF codes have at most 12 bits, so 4096 entries; prefix and
     * suffix take this size, pixelStack one more.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /** One decoded frame: the whole picture at that frame, how long it shows (ms) and the image's frame count. */
    public static class GifFrame {
        public final Bitmap image;
        public final int delay;
        /**
         * The decoder's total frame count, the same value in every frame, not this frame's index.
         */
        public final int frameCount;

        public GifFrame(Bitmap image, int delay, int frameCount) {
            this.image = image;
            this.delay = delay;
            this.frameCount = frameCount;
        }
    }

    protected volatile boolean mRunning;
    /**
     * Frames in decode order: push appends at the end and pop removes from the front.
     */
    protected final LinkedList<GifFrame> queue = new LinkedList<>();

    private final byte[] data;
    /**
     * Read cursor into data; every read, readShort and readBlock call advances it.
     */
    private int pos;
    protected int width;
    protected int height;
    protected int frameCount;
    private boolean gctFlag;
    private int gctSize;
    private int bgIndex;
    protected int[] gct;
    protected int[] lct;
    /**
     * The table in use for the current image, the local one when present, else the global one;
     * tables have 256 entries, so any index byte is in range.
     */
    protected int[] act;
    private int bgColor;
    private boolean interlace;
    private int ix, iy, iw, ih;
    private int lastIx, lastIy, lastIw, lastIh;
    /**
     * Disposal method of the current image: 2 restores the background, 3 restores the previous
     * picture; setPixels treats any other value as "leave as is".
     */
    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    private int delay;
    private int lastBgColor;
    /** The whole frames counted so far. */
    private int mCounted;
    /** Whether the frame's data ended with its block terminator while it was decoded. */
    private boolean dataEnded;
    protected Bitmap image;
    protected Bitmap lastBitmap;
    /**
     * One data sub-block; its size byte is at most 255, so 256 bytes always fit.
     */
    protected byte[] block = new byte[256];
    protected short[] prefix;
    protected byte[] suffix;
    protected byte[] pixelStack;
    protected byte[] pixels;
    /** The picture before the frame being decoded (for "restore to previous"). */
    protected int[] lastFrame;
    /** The picture being composed. */
    protected int[] dest;

    public GifDecoder(InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("no gif stream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        try {
            // Loops until read returns -1 at the end of the stream.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The caller's stream is closed even when reading fails.
            is.close();
        }
        data = out.toByteArray();
        readHeader();
        frameCount = countFrames();
        if (frameCount == 0) {
            throw new IOException("gif has no frame");
        }
        // countFrames leaves the cursor wherever it stopped, so it is rewound here.
        pos = 0;
    }

    /** Whether a frame fits in one GL texture. */
    public boolean couldFitOpenGLTextureSize() {
        return width > 0 && height > 0 && width <= MAX_TEXTURE_SIZE && height <= MAX_TEXTURE_SIZE;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameCount;
    }

    protected void push(GifFrame frame) {
        queue.addLast(frame);
    }

    public GifFrame pop() {
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    /** Back to the start, for the next loop of the frames. */
    protected void reset() {
        pos = 0;
        lastDispose = 0;
        lastBitmap = null;
        lastFrame = null;
    }

    /** Decodes all frames, pushing each; a broken stream throws. */
    protected void readContents() throws IOException {
        pos = 0;
        readHeader();
        // A new canvas for each pass; createBitmap copies the colors out of it, so queued frames
        // do not change when it is reused.
        dest = new int[width * height];
        boolean done = false;
        while (!done) {
            int code = read();
            switch (code) {
                // 0x2C starts an image descriptor, 0x21 an extension whose label 0xF9 marks a
                // graphic control block, and 0x3B is the trailer; other extensions are skipped by
                // their sub-blocks, and stray zero bytes are passed over.
                case 0x2C:
                    readImage();
                    break;
                case 0x21:
                    if (read() == 0xF9) {
                        readGraphicControlExt();
                    } else {
                        skip();
                    }
                    break;
                case 0x3B:
                    done = true;
                    break;
                case 0x00:
                    break;
                default:
                    throw new IOException("bad gif block " + code);
            }
        }
    }

    private int read() throws IOException {
        if (pos >= data.length) {
            throw new IOException("gif ends early");
        }
        // Masked to an unsigned value from 0 to 255.
        return data[pos++] & 0xFF;
    }

    private int readShort() throws IOException {
        // Little-endian: bytes 0x40, 0x01 give 0x140 = 320.
        return read() | (read() << 8);
    }

    private int readBlock() throws IOException {
        int size = read();
        if (pos + size > data.length) {
            throw new IOException("gif ends early");
        }
        System.arraycopy(data, pos, block, 0, size);
        pos += size;
        return size;
    }

    /**
     * Reads sub-blocks until the zero-length terminator, which is consumed too.
     */
    private void skip() throws IOException {
        int size;
        do {
            size = readBlock();
        } while (size > 0);
    }

    private int[] readColorTable(int colors) throws IOException {
        int[] table = new int[256];
        for (int i = 0; i < colors; i++) {
            // Java evaluates the operands left to right, so the red, green and blue bytes are read
            // in file order; alpha is set to opaque.
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    private void readHeader() throws IOException {
        // Only the three signature bytes are checked, not the version.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a gif");
        }
        // Skips the six bytes of signature and version.
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = read();
        gctFlag = (packed & 0x80) != 0;
        // The size field n gives 2 << n entries: 0 gives 2, 7 gives 256.
        gctSize = 2 << (packed & 7);
        bgIndex = read();
        // The pixel aspect ratio byte is ignored.
        read();
        gct = gctFlag ? readColorTable(gctSize) : null;
        bgColor = gct != null ? gct[bgIndex] : 0;
    }

    /** The number of whole frames in the file; a cut-off frame at the end does not count. */
    private int countFrames() {
        int count = 0;
        try {
            count = countWholeFrames();
        } catch (IOException e) {
            // A truncated stream throws partway through; mCounted then holds the frames whose data
            // was read in full.
            count = mCounted;
        }
        return count;
    }

    private int countWholeFrames() throws IOException {
        int count = 0;
        mCounted = 0;
        while (pos < data.length) {
            int code = read();
            if (code == 0x2C) {
                // Skips left, top, width and height (four shorts).
                pos += 8;
                int packed = read();
                if ((packed & 0x80) != 0) {
                    // Skips a local color table of three bytes per entry.
                    pos += 3 * (2 << (packed & 7));
                }
                // The LZW minimum code size byte; the image's data sub-blocks follow.
                read();
                skip();
                count++;
                mCounted = count;
            } else if (code == 0x21) {
                // The extension label; the extension's own data is laid out as sub-blocks, so skip
                // passes over it.
                read();
                skip();
            } else if (code == 0x3B) {
                break;
            } else if (code != 0x00) {
                // An unknown byte ends the count without an error.
                break;
            }
        }
        return count;
    }

    private void readGraphicControlExt() throws IOException {
        // Block size byte, ignored: the four-byte layout is read as fixed.
        read();
        int packed = read();
        // Bits 2 to 4 hold the disposal method; 0 (none given) is stored as 1.
        dispose = (packed & 0x1C) >> 2;
        if (dispose == 0) {
            dispose = 1;
        }
        transparency = (packed & 1) != 0;
        // Hundredths of a second to milliseconds: 5 gives 50.
        delay = readShort() * 10;
        transIndex = read();
        // The block terminator.
        read();
    }

    private void readImage() throws IOException {
        ix = readShort();
        iy = readShort();
        iw = readShort();
        ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        interlace = (packed & 0x40) != 0;
        lct = lctFlag ? readColorTable(2 << (packed & 7)) : null;
        act = lct != null ? lct : gct;
        if (act == null) {
            throw new IOException("gif has no color table");
        }
        int save = 0;
        // The transparent entry is set to 0 for this image, and setPixels leaves the canvas
        // untouched where a pixel maps to 0; the old color is put back afterwards, because the
        // global table is shared by later frames.
        if (transparency) {
            save = act[transIndex];
            act[transIndex] = 0;
        }
        decodeImageData();
        // When decoding stopped before the terminator (every pixel filled, or an end or bad code),
        // the rest of the sub-blocks are skipped so pos lands on the next block.
        if (!dataEnded) {
            skip();
        }
        setPixels();
        image = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_8888);
        if (transparency) {
            act[transIndex] = save;
        }
        push(new GifFrame(image, delay, frameCount));
        // Kept for the next image's setPixels, which undoes this frame by its disposal.
        lastBitmap = image;
        lastDispose = dispose;
        lastIx = ix;
        lastIy = iy;
        lastIw = iw;
        lastIh = ih;
        lastBgColor = bgColor;
        // Graphic control values apply to one image only.
        transparency = false;
        delay = 0;
        dispose = 0;
    }

    /** Composes the frame over the picture as the previous frame's disposal leaves it. */
    private void setPixels() {
        // With no previous frame (the first one, or after reset), the canvas is cleared to 0.
        if (lastBitmap == null) {
            Arrays.fill(dest, 0);
        } else if (lastDispose == 2) {
            // Fills the previous frame's rectangle, clipped to the canvas, with the background
            // color, or with 0 when the current frame has transparency.
            int fill = transparency ? 0 : lastBgColor;
            for (int y = lastIy; y < Math.min(lastIy + lastIh, height); y++) {
                int start = y * width + lastIx;
                Arrays.fill(dest, start, Math.min(start + lastIw, (y + 1) * width), fill);
            }
        } else if (lastDispose == 3 && lastFrame != null) {
            System.arraycopy(lastFrame, 0, dest, 0, dest.length);
        }
        if (dispose == 3) {
            // Saves the canvas before drawing, for an image that asks to be restored to the
            // previous picture.
            lastFrame = dest.clone();
        }
        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, every 2nd from 1. With ih = 10 the order is 0,8,4,2,6,1,3,5,7,9.
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    if (pass == 2) {
                        iline = 4;
                    } else if (pass == 3) {
                        iline = 2;
                        inc = 4;
                    } else if (pass == 4) {
                        iline = 1;
                        inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            // Rows below the canvas are dropped; dlim clips each row at the canvas's right edge.
            if (line >= height) {
                continue;
            }
            int k = line * width;
            int dx = k + ix;
            int dlim = Math.min(dx + iw, k + width);
            // Source index of row i in the decoded indices, whatever the clipping.
            int sx = i * iw;
            while (dx < dlim) {
                int c = act[pixels[sx++] & 0xFF];
                // A color of 0 (the transparent entry, or a table slot the file did not fill)
                // leaves the canvas pixel as it is.
                if (c != 0) {
                    dest[dx] = c;
                }
                dx++;
            }
        }
    }

    /** LZW decoding of the frame's image data into {@link #pixels} (color indices). */
    private void decodeImageData() throws IOException {
        int npix = iw * ih;
        // The index buffer is reused when it is large enough.
        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        dataEnded = false;
        int dataSize = read();
        // With minimum code size 8: clear = 256, end = 257, the first free code is 258 and codes
        // start at 9 bits.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // The root codes stand for their own index.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        for (int i = 0; i < npix; ) {
            // A nonzero top means decoded pixels are still waiting on the stack, so one is output
            // before the next code is read.
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        // A zero-length sub-block is the terminator; dataEnded tells readImage not
                        // to skip it again.
                        if (count <= 0) {
                            dataEnded = true;
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xFF) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code past the next free slot is invalid and ends decoding; the pixels not yet
                // filled are zeroed below.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root and is output directly.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code that is not yet in the table stands for the previous string plus that
                // string's first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain and pushes the suffixes, so the string ends up reversed
                // on the stack and pops in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                // A full dictionary stops decoding.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The code width grows by one bit when the next slot reaches 2^codeSize: at 9
                // bits, mask 511 and available 512 give mask 1023 and 10 bits, up to 12 bits at
                // most.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        // Pixels that were not decoded get index 0.
        for (int i = pi; i < npix; i++) {
            pixels[i] = 0;
        }
    }
}
