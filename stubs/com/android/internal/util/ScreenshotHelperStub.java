package com.android.internal.util;

import android.content.Context;

/**
 * Stand-in for the host framework's stub ScreenshotHelperStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ScreenshotHelperStub {
    default String getServiceComponent(Context context) { return null; }
    default void init(Context context) {}
}
