package com.miui.gallery.error.core;

/** Told the outcome of an error tip's action: the tip's code and whether the action could start. */
public interface ErrorActionCallback {
    void onAction(ErrorCode code, boolean success);
}
