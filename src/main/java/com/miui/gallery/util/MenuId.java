/*
 * Holds the all-albums sort codes: 1, -1, 3 and -3 are accepted, and -3 is the default.
 */
package com.miui.gallery.util;

public final class MenuId {

    public static class GlobalMenuId {
        public static boolean isValidAllAlbumsSortBy(int sortBy) {
            return sortBy == 1 || sortBy == -1 || sortBy == 3 || sortBy == -3;
        }

        public static int getDefaultAllAlbumsSortBy() {
            return -3;
        }
    }
}
