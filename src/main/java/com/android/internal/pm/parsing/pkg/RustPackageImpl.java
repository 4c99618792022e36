/*
 * Sets a Rust-application bit on parsed application info from a boolean meta-data key. When the
 * validation flag is on and the signing check fails, it disables the app, blanks its process,
 * class and native library paths, and clears the bit again. Otherwise it copies the entry point
 * and library name from meta-data.
 */
package com.android.internal.pm.parsing.pkg;

import android.content.pm.ApplicationInfo;
import android.content.pm.SigningDetails;
import android.os.Bundle;

import com.android.internal.hidden_from_bootclasspath.android.content.pm.Flags;

public class RustPackageImpl implements RustPackageStub {

    private static final String TAG = "RustPackageImpl";
    private static final String RUST_PACKAGE = "hyperos_package";
    private static final String RUST_APPLICATION_ENTRY = "hyperos_application_entry";
    private static final String RUST_APP_LIB_NAME = "hyperos_app_lib_name";
    private static final String DEFAULT_RUST_APP_LIB_NAME = "libapp.dylib.so";
    private RustPackageValidator mRustPackageValidator;

    public RustPackageImpl() {
        mRustPackageValidator = new RustPackageValidator();
    }

    /**
     * When metaData is null nothing changes, so privateFlagsExt keeps whatever bit it already had.
     * Otherwise the bit is set or cleared to match the key before validation runs.
     */
    public void updateApplicationInfo(ApplicationInfo ai, SigningDetails signingDetails) {
        Bundle metaData = ai.metaData;
        if (metaData != null) {
            boolean isRustPackage = metaData.getBoolean(RUST_PACKAGE, false);
            setApplicationPrivateFlagsExt(ai, isRustPackage);
            if (isRustPackage) {
                // The signing check only runs while the feature flag is on; with the flag off, any
                // package declaring the key is accepted.
                if (Flags.enableRustAppValidation()
                        && !mRustPackageValidator.validate(signingDetails)) {
                    ai.enabled = false;
                    ai.processName = "";
                    ai.className = "";
                    ai.nativeLibraryDir = "";
                    ai.secondaryNativeLibraryDir = "";
                    ai.nativeLibraryRootDir = "";
                    // Undoes the bit set a few lines above, so a rejected package is not marked as
                    // Rust. The return also skips copying the entry and library name.
                    setApplicationPrivateFlagsExt(ai, false);
                    return;
                }
                ai.rustApplicationEntry = metaData.getString(RUST_APPLICATION_ENTRY, "");
                // A missing library-name key falls back to libapp.dylib.so, while a missing entry
                // key becomes the empty string.
                ai.rustAppLibName = metaData.getString(RUST_APP_LIB_NAME, DEFAULT_RUST_APP_LIB_NAME);
            }
        }
    }

    // Bit 0x8000000 of privateFlagsExt marks a Rust application.
    private void setApplicationPrivateFlagsExt(ApplicationInfo ai, boolean isRustPackage) {
        if (isRustPackage) {
            ai.privateFlagsExt |= 0x8000000;
        } else {
            ai.privateFlagsExt &= ~0x8000000;
        }
    }
}
