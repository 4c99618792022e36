/*
 * Fills the registry's output map with one new provider per stub class name, keyed by that name's
 * fully qualified string; Map.put means a key already present is replaced by these providers.
 */
package com.android.internal.os;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ZygoteConfigImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("com.android.internal.os.AnrEnhanceStub", new AnrEnhanceImpl$Provider());
        outMap.put("com.android.internal.os.AppCompatEngineStub", new AppCompatEngineImpl$Provider());
        outMap.put("com.android.internal.os.ZygoteConfigStub", new ZygoteConfigImpl$Provider());
    }
}
