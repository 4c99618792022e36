package com.miui.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The titles' blend over a slide (the that-year card, the story titles): where the native palette library
 * (MiMainColor) is absent, as on this machine, the palette's callers get its fallbacks and go on.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTextBlurUtilTest {

    @Test
    public void withoutThePaletteLibraryTheBlendKeepsItsDefaults() {
        Bitmap slide = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertFalse(GalleryTextBlurUtil.isLight(slide));
        assertEquals(new kotlin.Pair<>(-1, -1), GalleryTextBlurUtil.getBlendColorPair(slide, new Rect(0, 0, 40, 10)));
    }
}
