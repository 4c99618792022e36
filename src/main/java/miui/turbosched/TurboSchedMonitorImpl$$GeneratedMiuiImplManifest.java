/*
 * Adds one entry to the caller's map: the name miui.turbosched.TurboSchedMonitor paired with a new
 * TurboSchedMonitorImpl provider. Nothing else is read or kept.
 */
package miui.turbosched;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class TurboSchedMonitorImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
   public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outTargets) {
      outTargets.put("miui.turbosched.TurboSchedMonitor", new TurboSchedMonitorImpl$Provider());
   }
}
