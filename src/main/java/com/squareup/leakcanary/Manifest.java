/*
 * Holds permission name constants in a nested permission class, as compile-time strings for code
 * that requests or checks these permissions.
 */
package com.squareup.leakcanary;

public final class Manifest {
    /**
     * Each constant is a full permission name string, so permission checks and declarations can
     * use these constants instead of retyping the literal.
     */
    public static final class permission {
        public static final String SEND_STAT = "com.miui.gallery.permission.SEND_STAT";
        public static final String CAMERA_CAPTURE = "com.miui.gallery.permission.CAMERA_CAPTURE";
        public static final String DELETE_IMAGE = "com.miui.gallery.permission.DELETE_IMAGE";
        public static final String CLOUD = "com.xiaomi.gallery.permission.CLOUD";
        public static final String SCAN = "com.miui.gallery.permission.SCAN";
        public static final String USE_API = "com.miui.gallery.permission.USE_API";
    }
}
