package com.android.internal.pm.parsing.pkg;

import android.content.pm.ApplicationInfo;
import android.content.pm.SigningDetails;

/**
 * Stand-in for the host framework's stub RustPackageStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface RustPackageStub {
    default void updateApplicationInfo(ApplicationInfo ai, SigningDetails signingDetails) {}
}
