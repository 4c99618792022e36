/*
 * Maps indices between local and cloud order: the last local index becomes cloud 0, and every
 * other index shifts up by one.
 */
package com.miui.gallery.data;

public class UbiIndexMapper {

    /**
     * translate the index to backup order
     */
    public static int localToCloud(int index, int subUbiCount) {
        return index == subUbiCount - 1 ? 0 : index + 1;
    }

    public static int localToCloud(String path, int index) {
        // A path ending in ".y" takes cloud slot 0, whatever its index.
        return path.endsWith(".y") ? 0 : index + 1;
    }

    public static int jpgLocalToCloud(int index) {
        return index + 1;
    }

    /**
     * Inverse of the count-based mapping: with 3 items, cloud 0 returns local 2.
     */
    public static int cloudToLocal(int index, int subUbiCount) {
        return index == 0 ? subUbiCount - 1 : index - 1;
    }

}
