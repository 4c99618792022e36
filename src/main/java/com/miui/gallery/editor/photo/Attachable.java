package com.miui.gallery.editor.photo;

import android.app.Fragment;

/**
 * A parent fragment that wires each child fragment attached to it.
 */
public interface Attachable {
    void attach(Fragment fragment);
}
