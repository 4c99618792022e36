/*
 * Registers a single provider that maps the smart app assistant stub's fully qualified name to a
 * new SmartAppAssistantImpl provider.
 */
package android.smartappassistant;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class SmartAppAssistantImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
	public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
		outProviders.put("android.smartappassistant.SmartAppAssistantStub", new SmartAppAssistantImpl$Provider());
	}
}
