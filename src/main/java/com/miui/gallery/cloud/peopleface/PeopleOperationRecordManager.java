/*
 * Treats an int as a bit set of operation flags: getOperationFlags sets bits with OR, and
 * isFieldOperated tests them with AND.
 */
package com.miui.gallery.cloud.peopleface;

public class PeopleOperationRecordManager {
    public static boolean isManualChangeCover(int flags) {
        return isFieldOperated(flags, 1);
    }

    public static int getOperationFlags(int flags, int flag) {
        return flags | flag;
    }

    public static boolean isFieldOperated(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
