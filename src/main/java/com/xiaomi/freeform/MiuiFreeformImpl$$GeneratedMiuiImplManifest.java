/*
 * Registers a MiuiFreeformImpl$Provider instance in the supplied map, keyed by the fully qualified
 * MiuiFreeformStub class name.
 */
package com.xiaomi.freeform;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiFreeformImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        map.put("com.xiaomi.freeform.MiuiFreeformStub", new MiuiFreeformImpl$Provider());
    }
}
