/*
 * Adds one entry to the given map, linking the XSpaceManagerStub class name to a new
 * XSpaceManagerImpl$Provider.
 */
package com.miui.xspace;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class XSpaceManagerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {

    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.miui.xspace.XSpaceManagerStub", new XSpaceManagerImpl$Provider());
    }
}
