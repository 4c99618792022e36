/*
 * A CursorLoader that only subclasses or same-package code can build, with a null context.
 */
package com.miui.gallery.content;

import androidx.loader.content.CursorLoader;

public class ExtendedCursorLoader extends CursorLoader {
    protected ExtendedCursorLoader() {
        super(null);
    }
}
