package com.miui.gallery.search.core.display;

import android.os.Bundle;
import android.view.View;

/**
 * Told when an item of a search list is clicked: the view, its position, the item's data (the
 * list's suggestion cursor on that item) and options.
 */
public interface OnActionClickListener {
    void onClick(View view, int position, Object data, Bundle options);
}
