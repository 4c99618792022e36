package miui.video.transcoder;

/**
 * The transcoder's job types and the frame copy between the decoder's output buffer and the frame
 * buffer that the subtitle merge and the encoder work on.
 */
public class MediaUtils {
    private static final int COLOR_FormatYUV420Planar = 19;

    public enum TRANS_TYPE {
        TYPE_SLOW_MOTION,
        TYPE_EDIT_SUBTITLE
    }

    /**
     * Copies the visible videoWidth x videoHeight frame out of a decoder buffer whose rows are
     * stride bytes long and whose planes are slice-height rows tall (the top crop, the visible
     * rows and intervalPaddingSize rows), starting leftPaddingSize bytes into each row. The
     * result is packed with no padding and keeps the decoder's layout: separate U and V planes
     * for COLOR_FormatYUV420Planar, else one interleaved chroma plane in the decoder's order, as
     * the subtitle merge and the encoder (configured with the same color format) read it.
     */
    public static void convertYuv420spToYvu420sp1(byte[] src, byte[] dst, VideoParams vp) {
        int width = vp.videoWidth;
        int height = vp.videoHeight;
        int stride = vp.stride > 0 ? vp.stride : width;
        int top = vp.topPaddingSize;
        int left = vp.leftPaddingSize;
        int sliceHeight = top + height + vp.intervalPaddingSize;
        int srcLumaSize = stride * sliceHeight;
        int lumaSize = width * height;

        for (int row = 0; row < height; row++) {
            copyRow(src, (top + row) * stride + left, dst, row * width, width);
        }
        if (vp.colorFormat == COLOR_FormatYUV420Planar) {
            int chromaStride = stride / 2;
            int srcChromaSize = chromaStride * (sliceHeight / 2);
            for (int row = 0; row < height / 2; row++) {
                int srcOffset = (top / 2 + row) * chromaStride + left / 2;
                copyRow(src, srcLumaSize + srcOffset, dst, lumaSize + row * (width / 2), width / 2);
                copyRow(src, srcLumaSize + srcChromaSize + srcOffset, dst,
                        lumaSize + lumaSize / 4 + row * (width / 2), width / 2);
            }
        } else {
            for (int row = 0; row < height / 2; row++) {
                copyRow(src, srcLumaSize + (top / 2 + row) * stride + left, dst,
                        lumaSize + row * width, width);
            }
        }
    }

    // A decoder may hand a last buffer shorter than the full padded layout; the missing tail
    // stays as it was in dst.
    private static void copyRow(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        int n = Math.min(length, src.length - srcPos);
        if (n > 0) {
            System.arraycopy(src, srcPos, dst, dstPos, n);
        }
    }
}
