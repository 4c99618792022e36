/*
 * Registers a new RustPackageImpl$Provider in the given map under the RustPackageStub interface
 * name, so the stub registry can resolve that name to this implementation.
 */
package com.android.internal.pm.parsing.pkg;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class RustPackageImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        map.put("com.android.internal.pm.parsing.pkg.RustPackageStub", new RustPackageImpl$Provider());
    }
}
