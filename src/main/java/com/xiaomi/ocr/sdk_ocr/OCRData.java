package com.xiaomi.ocr.sdk_ocr;

/**
 * Data types that the native OCR library (libmiocr_wrapper) creates and OCREngine hands on: text
 * line Locations, the OCRResult of an image, the focus point and result of a region detection,
 * the region image, and the image rotations (passed to the native side by ordinal). The native
 * side fills the fields; OCREngine reads only the region result's two.
 */
public class OCRData {

    /** Image rotation, in the order the native side reads the ordinal. */
    public enum RotateFlags {
        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270
    }

    /** One text line (or region) found in an image. */
    public static class Location {
    }

    /** The recognition result of one image: its whole text (total_text), as the native side fills it. */
    public static class OCRResult {
        public String total_text;
    }

    /** The point in a camera frame around which a text region is looked for. */
    public static class FocusPoint {
    }

    /** The image of the detected text region. */
    public static class RegionData {
    }

    /** A region detection: where the region is and when the next frame is wanted. */
    public static class RegionDetectResult {
        public Location regionLoc;
        public long nextTimestamp;
    }
}
