/*
 * Registers implementation providers with the stub registry, keyed by the fully qualified stub
 * interface name: the size-compat stub gets a new MiuiAppSizeCompatModeImpl provider and the
 * bounds-compat stub gets a BoundsCompat provider.
 */
package android.sizecompat;

import android.app.servertransaction.BoundsCompat$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiAppSizeCompatModeImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
	public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
		outProviders.put("android.sizecompat.MiuiAppSizeCompatModeStub", new MiuiAppSizeCompatModeImpl$Provider());
		outProviders.put("android.app.servertransaction.BoundsCompatStub", new BoundsCompat$Provider());
	}
}
