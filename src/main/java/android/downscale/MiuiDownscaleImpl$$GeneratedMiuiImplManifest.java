/*
 * Maps the MiuiDownscaleStub interface name to a MiuiDownscaleImpl provider when the stub registry
 * collects its implementation providers.
 */
package android.downscale;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiDownscaleImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> out) {
        out.put("android.downscale.MiuiDownscaleStub", new MiuiDownscaleImpl$Provider());
    }
}
