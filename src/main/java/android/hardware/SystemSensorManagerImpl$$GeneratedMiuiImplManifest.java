/*
 * Registers a provider under the stub interface name, so lookups of SystemSensorManagerStub
 * resolve to SystemSensorManagerImpl.
 */
package android.hardware;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class SystemSensorManagerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
    outMap.put("android.hardware.SystemSensorManagerStub", new SystemSensorManagerImpl$Provider());
  }
}
