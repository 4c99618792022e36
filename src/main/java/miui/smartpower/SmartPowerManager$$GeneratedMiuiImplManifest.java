/*
 * Registers a new SmartPowerManager$Provider under the key "miui.smartpower.SmartPowerManagerStub"
 * in the map given to collectImplProviders.
 */
package miui.smartpower;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class SmartPowerManager$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put(
        "miui.smartpower.SmartPowerManagerStub",
        new SmartPowerManager$Provider());
  }
}
