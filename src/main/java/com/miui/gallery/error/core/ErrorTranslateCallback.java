package com.miui.gallery.error.core;

/** Receives the tip that an {@link ErrorCodeTranslator} made of an error code. */
public interface ErrorTranslateCallback {
    void onTranslate(ErrorTip tip);
}
