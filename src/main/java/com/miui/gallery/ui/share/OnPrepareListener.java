package com.miui.gallery.ui.share;

import java.util.ArrayList;

/**
 * Hears the end of a {@link ShareFilePrepareFragment}: every item it was given, in order; an item whose flags still
 * hold a step's bit did not get through that step. Written from its callers.
 */
public interface OnPrepareListener<T extends PrepareItem> {
    void onPrepareComplete(ArrayList<T> preparedItems);
}
