/*
 * Registers the provider for MiuiPinControllerStubImpl in the stub registry's map, keyed by the
 * MiuiPinControllerStub interface name.
 */
package com.miui.locksettings;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiPinControllerStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(
      Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("com.miui.locksettings.MiuiPinControllerStub", new MiuiPinControllerStubImpl$Provider());
  }
}
