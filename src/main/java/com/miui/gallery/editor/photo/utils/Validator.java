/*
 * Throws a NullPointerException with the tag as its message when the object is null.
 */
package com.miui.gallery.editor.photo.utils;

public class Validator {
    public static void isNull(Object object, String tag) {
        if (object == null) {
            throw new NullPointerException(tag);
        }
    }
}
