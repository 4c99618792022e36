/*
 * Each class pairs a Parcel constructor with writeToParcel, and both must use the same fields in
 * the same order: a field added to one side only shifts every later read. Nested objects go as
 * typed objects or typed arrays, each with its own null marker, so nulls survive the trip.
 * OCRResult nests paragraphs, which nest lines, which nest characters, and each level reads its
 * children through the child's CREATOR.
 */
package com.xiaomi.aicr.vision.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result types of the AI core's OCR plugin (IVisionService): doOCRDetect answers the text lines it
 * found as Locations, doOCRRecognize the OCRResult of an image: its text, paragraphs, lines,
 * characters and entities, each with its place. The plugin fills them and they cross the binder
 * field by field in the order written here.
 */
public class OCRRes {

    /** Where a line, character or entity is: its bounding box and its corner polygon. */
    public static class Location implements Parcelable {
        public float[] box;
        public float[] poly;

        public Location() {
        }

        protected Location(Parcel in) {
            // A null array crosses as length -1 and comes back null, while an empty array comes
            // back empty, so readers must tell the two apart.
            box = in.createFloatArray();
            poly = in.createFloatArray();
        }

        @Override
        public int describeContents() {
            // Zero, because none of these types carries a file descriptor; the other classes here
            // answer the same.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloatArray(box);
            dest.writeFloatArray(poly);
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                // Called by readTypedObject and createTypedArray once the non-null marker has been
                // read.
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                // Used by createTypedArray to allocate the result before each element is filled
                // in.
                return new Location[size];
            }
        };
    }

    /** One character with its place. */
    public static class OCRChar implements Parcelable {
        public String char_text;
        public float char_confidence;
        public Location location;

        public OCRChar() {
        }

        protected OCRChar(Parcel in) {
            char_text = in.readString();
            // Order stays text, confidence, location, as in writeToParcel, since the parcel holds
            // no field names to recover from.
            char_confidence = in.readFloat();
            // readTypedObject consumes the marker that writeTypedObject writes first, so a
            // character written without a location reads back with location null.
            location = in.readTypedObject(Location.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(char_text);
            dest.writeFloat(char_confidence);
            dest.writeTypedObject(location, flags);
        }

        public static final Creator<OCRChar> CREATOR = new Creator<OCRChar>() {
            @Override
            public OCRChar createFromParcel(Parcel in) {
                return new OCRChar(in);
            }

            @Override
            public OCRChar[] newArray(int size) {
                return new OCRChar[size];
            }
        };
    }

    /** One line of text with its place and characters. */
    public static class OCRLine implements Parcelable {
        public int line_id;
        public String line_text;
        public float line_confidence;
        public Location location;
        /**
         * Inside OCRLine a bare Character names this field, not java.lang.Character, because a
         * variable obscures a type of the same name.
         */
        public OCRChar[] Character;

        public OCRLine() {
        }

        protected OCRLine(Parcel in) {
            line_id = in.readInt();
            line_text = in.readString();
            line_confidence = in.readFloat();
            location = in.readTypedObject(Location.CREATOR);
            // Each element carries its own null marker, so null entries inside the array survive,
            // and a null array reads back as null.
            Character = in.createTypedArray(OCRChar.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(line_id);
            dest.writeString(line_text);
            dest.writeFloat(line_confidence);
            dest.writeTypedObject(location, flags);
            // Must stay after location, since the constructor reads the characters last.
            dest.writeTypedArray(Character, flags);
        }

        public static final Creator<OCRLine> CREATOR = new Creator<OCRLine>() {
            @Override
            public OCRLine createFromParcel(Parcel in) {
                return new OCRLine(in);
            }

            @Override
            public OCRLine[] newArray(int size) {
                return new OCRLine[size];
            }
        };
    }

    /** One paragraph: its text and its lines. */
    public static class OCRParagraph implements Parcelable {
        public String paragraph_text;
        public OCRLine[] lines;

        public OCRParagraph() {
        }

        protected OCRParagraph(Parcel in) {
            paragraph_text = in.readString();
            // Lines are read through OCRLine.CREATOR, which in turn reads each line's characters
            // through OCRChar.CREATOR.
            lines = in.createTypedArray(OCRLine.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(paragraph_text);
            dest.writeTypedArray(lines, flags);
        }

        public static final Creator<OCRParagraph> CREATOR = new Creator<OCRParagraph>() {
            @Override
            public OCRParagraph createFromParcel(Parcel in) {
                return new OCRParagraph(in);
            }

            @Override
            public OCRParagraph[] newArray(int size) {
                return new OCRParagraph[size];
            }
        };
    }

    /** An entity in a line (a number, an address, ...): its text, type and character range. */
    public static class OCREntity implements Parcelable {
        public String entity_text;
        public int entity_type;
        public int line_id;
        public int start_index;
        public int end_index;
        public Location location;

        public OCREntity() {
        }

        protected OCREntity(Parcel in) {
            // Text, then four ints in the order type, line id, start, end, then the location;
            // writeToParcel writes the same sequence.
            entity_text = in.readString();
            entity_type = in.readInt();
            line_id = in.readInt();
            start_index = in.readInt();
            end_index = in.readInt();
            location = in.readTypedObject(Location.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(entity_text);
            dest.writeInt(entity_type);
            dest.writeInt(line_id);
            dest.writeInt(start_index);
            dest.writeInt(end_index);
            dest.writeTypedObject(location, flags);
        }

        public static final Creator<OCREntity> CREATOR = new Creator<OCREntity>() {
            @Override
            public OCREntity createFromParcel(Parcel in) {
                return new OCREntity(in);
            }

            @Override
            public OCREntity[] newArray(int size) {
                return new OCREntity[size];
            }
        };
    }

    /** The recognition result of one image. */
    public static class OCRResult implements Parcelable {
        public String total_text;
        public OCRParagraph[] paragraphs;
        public OCREntity[] entities;

        public OCRResult() {
        }

        protected OCRResult(Parcel in) {
            total_text = in.readString();
            // Paragraphs come before entities on both sides, and reading them in another order
            // would decode paragraph bytes as entities.
            paragraphs = in.createTypedArray(OCRParagraph.CREATOR);
            entities = in.createTypedArray(OCREntity.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // total_text crosses separately from each paragraph's own text, so the receiver gets
            // both exactly as the plugin filled them.
            dest.writeString(total_text);
            dest.writeTypedArray(paragraphs, flags);
            dest.writeTypedArray(entities, flags);
        }

        public static final Creator<OCRResult> CREATOR = new Creator<OCRResult>() {
            @Override
            public OCRResult createFromParcel(Parcel in) {
                return new OCRResult(in);
            }

            @Override
            public OCRResult[] newArray(int size) {
                return new OCRResult[size];
            }
        };
    }
}
