/*
 * Registers two providers with the registry under their fully qualified stub names: the debug-type
 * helper, and the MiSightHelperStub one, whose provider class name lacks the Stub part.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class WmDebugSystemUiUtilStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.window.WmDebugSystemUiUtilStub", new WmDebugSystemUiUtilStubImpl$Provider());
        outProviders.put("android.window.MiSightHelperStub", new MiSightHelperImpl$Provider());
    }
}
