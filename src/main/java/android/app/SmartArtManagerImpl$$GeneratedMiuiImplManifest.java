/*
 * Fills the registry's provider map, keying each provider by the fully qualified name of the
 * interface it implements, so an implementation can be looked up by that name. Five entries are
 * added, and Map.put replaces any provider already stored under the same key.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/**
 * Registers the impl providers of this package with MiuiStubRegistry.
 */
public final class SmartArtManagerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("android.app.SmartArtManager", new SmartArtManagerImpl$Provider());
    outProviders.put("android.app.ApplicationLoadersExtend", new ApplicationLoadersExtendImpl$Provider());
    outProviders.put("android.app.ArtMetricsReportStub", new ArtMetricsReportImpl$Provider());
    outProviders.put("android.app.AppDexPreLoadControllerStub", new AppDexPreLoadController$Provider());
    outProviders.put("android.app.MiuiPreloadClassStub", new MiuiPreloadClassImpl$Provider());
  }
}
