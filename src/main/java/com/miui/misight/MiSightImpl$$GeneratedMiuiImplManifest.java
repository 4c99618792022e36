/*
 * Fills the supplied map with provider objects keyed by two stub class names, letting the registry
 * look up an implementation by stub name.
 */
package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiSightImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("com.miui.misight.MiEventStub", new MiEventImpl$Provider());
        outMap.put("com.miui.misight.MiSightStub", new MiSightImpl$Provider());
    }
}
