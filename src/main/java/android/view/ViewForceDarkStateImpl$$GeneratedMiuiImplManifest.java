/*
 * Registers three implementation providers with the stub registry, each keyed by the fully
 * qualified name of the stub type it implements; putting them into the caller's map replaces any
 * entries already under those keys.
 */
package android.view;

import android.graphics.RenderNodeStubImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ViewForceDarkStateImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {


    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.graphics.RenderNodeStub", new RenderNodeStubImpl$Provider());
        outProviders.put("android.view.ForceDarkHelperStub", new ForceDarkHelperStubImpl$Provider());
        outProviders.put("android.view.ViewForceDarkStateStub", new ViewForceDarkStateImpl$Provider());
    }
}
