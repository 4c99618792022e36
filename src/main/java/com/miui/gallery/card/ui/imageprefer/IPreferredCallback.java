/*
 * Receives the chosen images; a null list means too few remained.
 */
package com.miui.gallery.card.ui.imageprefer;

import java.util.List;

public interface IPreferredCallback {
    void onResultPreferInfo(List<ImagePreferInfo> images);
}
