/*
 * Holds an invalid-index sentinel, three state codes, and an interface that pairs an index with a
 * file path.
 */
package com.miui.gallery.data;

public abstract class Ubifocus {
    private static final String TAG = "Ubifocus";

    public static final int UBIFOCUS_INVALID_INDEX = -1;
    public static final int STATE_VALID = 0;
    public static final int STATE_NOT_COMPLETE = 1;
    public static final int STATE_MAP_ERROR = 2;

    public interface SubUbifocusDataInterface {
        int getSubUbiIndex();
        String getFilePath();
    }

}
