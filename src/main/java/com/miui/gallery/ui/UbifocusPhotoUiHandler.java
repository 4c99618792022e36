/*
 * Adds ubifocus behaviour to the special-photo UI handler by owning a UbifocusUi and forwarding
 * each callback to it after the superclass has run. Rendering therefore draws the base indicator
 * first and the ubifocus overlay on top. Switching photos is mapped to onSwitchOut, which clears
 * refocus state, persists the focus index and finishes the guide, as pausing does.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.graphics.RectF;

import com.miui.gallery.data.UbifocusInterface;

class UbifocusPhotoUiHandler extends SpecialPhotoUiHandler {

    private UbifocusUi mUbifocusUi;

    public UbifocusPhotoUiHandler(Activity activity,
                                   UbifocusUi.PhotoViewProvider photoViewProvider,
                                   UbifocusInterface ubifocusOrigin,
                                   SpecialPhotoUiHandler.AbsSpecialPhotoIndicatorFactory.SpecialPhotoIndicator indicator,
                                  boolean fromMergeMediaSet) {
        super(indicator);
        // The UbifocusUi is created once per handler, with the same provider and photo passed on
        // to it.
        mUbifocusUi = new UbifocusUi(activity, photoViewProvider, ubifocusOrigin, fromMergeMediaSet);
    }

    @Override
    public void render(GLCanvas canvas, RectF displayRect, int width, int height, int titleHeight) {
        super.render(canvas, displayRect, width, height, titleHeight);
        mUbifocusUi.render(canvas, displayRect);
    }

    @Override
    public void onLongPress(float xPercent, float yPercent) {
        super.onLongPress(xPercent, yPercent);
        mUbifocusUi.onLongPress(xPercent, yPercent);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUbifocusUi.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUbifocusUi.onResume();
    }

    @Override
    public void onSwitchPhoto() {
        super.onSwitchPhoto();
        mUbifocusUi.onSwitchOut();
    }
}
