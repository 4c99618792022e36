/*
 * Registry manifest that puts a provider for IconCustomizerStubImpl under the IconCustomizerStub
 * class name, so lookups by that name reach this implementation.
 */
package miui.content.res;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class IconCustomizerStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {

    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("miui.content.res.IconCustomizerStub", new IconCustomizerStubImpl$Provider());
    }
}
