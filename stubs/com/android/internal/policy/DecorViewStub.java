package com.android.internal.policy;

import android.content.Context;

/**
 * Stand-in for the host framework's stub DecorViewStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DecorViewStub {
    default Context getWindowContext(PhoneWindow window) { return null; }
}
