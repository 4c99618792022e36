package com.miui.gallery.video.editor.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The image loader's target for a text style's icon: the icon replaces the text preview that a recycled row may
 * still hold as its background.
 */
public class TypeFaceImageViewAware extends ImageViewAware {
    public TypeFaceImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackground(null);
        super.setImageDrawableInto(drawable, view);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        view.setBackground(null);
        super.setImageBitmapInto(bitmap, view);
    }
}
