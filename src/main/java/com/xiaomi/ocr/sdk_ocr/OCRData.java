package com.xiaomi.ocr.sdk_ocr;

/**
 * Data types that the native OCR library (libmiocr_wrapper) creates and OCREngine hands on: text
 * line Locations, the OCRResult of an image, the focus point and result of a region detection,
 * the region image, and the image rotations (passed to the native side by ordinal). The native
 * side fills the fields.
 */
public class OCRData {

    /** Image rotation, in the order the native side reads the ordinal. */
    public enum RotateFlags {
        ROTATE_0,
        ROTATE_90,
        ROTATE_180,
        ROTATE_270
    }

    /** One text line (or region) found in an image: its bounding box and its corner polygon. */
    public static class Location {
        public float[] box;
        public float[] poly;
    }

    /**
     * The recognition result of one image: its whole text (total_text), its paragraphs and the entities (numbers,
     * addresses, ...) found in the text, as the native side fills them.
     */
    public static class OCRResult {
        public String total_text;
        public OCRParagraph[] paragraphs;
        public OCREntity[] entities;
    }

    /** One paragraph: its text and its lines. */
    public static class OCRParagraph {
        public String paragraph_text;
        public OCRLine[] lines;
    }

    /** One line of text with its place and characters. */
    public static class OCRLine {
        public int line_id;
        public String line_text;
        public float line_confidence;
        public Location location;
        public OCRChar[] Character;
    }

    /** One character with its place. */
    public static class OCRChar {
        public String char_text;
        public float char_confidence;
        public Location location;
    }

    /** An entity in a line: its text, type and the character range it takes in the line. */
    public static class OCREntity {
        public String entity_text;
        public int entity_type;
        public int line_id;
        public int start_index;
        public int end_index;
        public Location location;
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
