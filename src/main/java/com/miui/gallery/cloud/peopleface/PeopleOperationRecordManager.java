package com.miui.gallery.cloud.peopleface;

/**
 * Operation flags are bit sets. Bit 1 marks a manually changed cover.
 */
public class PeopleOperationRecordManager {
    public static boolean isManualChangeCover(int i) {
        return isFieldOperated(i, 1);
    }

    public static int getOperationFlags(int i, int i2) {
        return i | i2;
    }

    public static boolean isFieldOperated(int i, int i2) {
        return (i & i2) != 0;
    }
}
