package com.xiaomi.aicr.vision.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result types of the AI core's OCR plugin (IVisionService): doOCRDetect answers the text lines it
 * found as Locations, doOCRRecognize the OCRResult of an image. The plugin fills them; nothing in
 * the app reads their contents, so they carry only what crosses the binder.
 */
public class OCRRes {

    /** One text line that detection found. */
    public static class Location implements Parcelable {
        public Location() {
        }

        protected Location(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }

    /** The recognition result of one image. */
    public static class OCRResult implements Parcelable {
        public OCRResult() {
        }

        protected OCRResult(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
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
