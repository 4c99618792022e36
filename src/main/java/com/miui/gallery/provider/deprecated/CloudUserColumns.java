/*
 * Adds a phone column to UserColumnsBase, read at projection index 15.
 */
package com.miui.gallery.provider.deprecated;

public class CloudUserColumns extends UserColumnsBase {
    final public static String PHONE = "phone";
    public static final int INDEX_PHONE = 15;
}
