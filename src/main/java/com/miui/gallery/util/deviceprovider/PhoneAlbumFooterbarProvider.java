/*
 * Photo-count footer bar whose init, update and render methods are all empty, so nothing is set up
 * or drawn on phones.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;

import com.miui.gallery.ui.AlbumViewBase;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.RegularLayout;
import com.miui.gallery.ui.SlotView;

public class PhoneAlbumFooterbarProvider implements AlbumViewBase.PhotosCountFooterbar {
    public void init(RegularLayout regularLayout, Context context, SlotView slotView) {
    }

    public void updateContentAndPosition(int count) {
    }

    public void renderFooter(GLCanvas canvas) {
    }
}
