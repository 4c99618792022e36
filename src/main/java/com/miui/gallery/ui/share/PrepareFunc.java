/*
 * A prepare step maps an item to a result Uri; release ends it.
 */
package com.miui.gallery.ui.share;

import android.net.Uri;

public interface PrepareFunc<T extends PrepareItem> {

    Uri prepare(T item, PrepareProgressCallback<T> callback, boolean strictMode);

    void release();
}
