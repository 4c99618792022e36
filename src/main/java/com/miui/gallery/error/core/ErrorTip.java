/*
 * Base for every error tip. It holds the final error code and leaves the title, message, action
 * label and action to subclasses.
 */
package com.miui.gallery.error.core;

import android.content.Context;

public abstract class ErrorTip {

    public final ErrorCode mCode;

    public ErrorTip(ErrorCode code) {
        mCode = code;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public abstract CharSequence getTitle();

    public abstract CharSequence getMessage();

    public abstract CharSequence getActionStr();

    /**
     * The subclasses shown may return null from getMessage or getActionStr, and each accepts a
     * null callback.
     */
    public abstract void action(Context context, ErrorActionCallback callback);
}
