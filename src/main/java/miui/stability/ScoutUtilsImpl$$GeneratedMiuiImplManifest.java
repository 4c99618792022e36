/*
 * Fills the map passed to collectImplProviders with five providers, each keyed by a stub
 * interface's fully qualified name. One entry maps miui.stability.ResMonitorStub to
 * ResMonitorImpl's provider. A later put with the same key would replace an earlier entry in the
 * caller's map.
 */
package miui.stability;

import android.app.ActivityThreadDebugImpl$Provider;
import android.view.SurfaceControlImpl$Provider;

import com.android.internal.os.RuntimeInitImpl$Provider;
import com.miui.base.MiuiStubRegistry;

import java.util.Map;

// CHECKSTYLE:OFF
public final class ScoutUtilsImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("android.app.ActivityThreadDebugStub", new ActivityThreadDebugImpl$Provider());
    outProviders.put("com.android.internal.os.RuntimeInitStub", new RuntimeInitImpl$Provider());
    outProviders.put("android.view.SurfaceControlStub", new SurfaceControlImpl$Provider());
    outProviders.put("miui.mqsas.ScoutUtilsStub", new ScoutUtilsImpl$Provider());
    outProviders.put("miui.stability.ResMonitorStub", new ResMonitorImpl$Provider());
  }
}
