/*
 * Registers providers for five stub interfaces of the app package in the map the registry passes
 * in, each keyed by the interface's fully qualified name. A later put with a key already present
 * replaces the earlier provider, so each name maps to one implementation.
 */
package com.android.internal.app;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ResolverListImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.android.internal.app.ResolverActivityStub", new ResolverActivityStubImpl$Provider());
        outProviders.put("com.android.internal.app.ResolverListStub", new ResolverListImpl$Provider());
        outProviders.put("com.android.internal.app.IntentForwarderActivityStub", new IntentForwarderActivityStubImpl$Provider());
        outProviders.put("com.android.internal.app.ChooserActivityStub", new ChooserActivityStubImpl$Provider());
        outProviders.put("com.android.internal.app.AlertControllerStub", new AlertControllerImpl$Provider());
    }
}
