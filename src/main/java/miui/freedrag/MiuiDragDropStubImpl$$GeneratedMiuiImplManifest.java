/*
 * Registers a provider for MiuiDragDropStubImpl in the stub registry, keyed by the stub class name
 * miui.freedrag.MiuiDragDropStub.
 */
package miui.freedrag;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiDragDropStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest{
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("miui.freedrag.MiuiDragDropStub", new MiuiDragDropStubImpl$Provider());
    }
}
