// Stand-in for svg-android's SVG (com.larvalabs.svgandroid, not served by a registry): a parsed SVG
// image as a Picture, handed out as a PictureDrawable (its intrinsic size is the picture's).
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }
}
