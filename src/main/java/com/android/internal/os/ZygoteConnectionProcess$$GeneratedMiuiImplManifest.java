/*
 * Registers implementation providers with MiuiStubRegistry, filling the given map with one
 * provider per stub class name: the dynamic USAP stub and ZygoteConnectionProcessStub.
 */
package com.android.internal.os;

import android.os.DynamicUsap$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/**
 * ZygoteConnectionProcess MiuiStub
 * stub defined in : com.android.internal.os.ZygoteConnectionProcessStub
*/
public final class ZygoteConnectionProcess$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.os.DynamicUsapStub", new DynamicUsap$Provider());
        outProviders.put("com.android.internal.os.ZygoteConnectionProcessStub", new ZygoteConnectionProcess$Provider());
    }
}
