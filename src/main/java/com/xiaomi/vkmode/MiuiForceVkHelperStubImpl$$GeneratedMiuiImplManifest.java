/*
 * Adds one provider to the stub registry's map, keyed by the force VK helper stub's class name, so
 * lookups under that name find this implementation.
 */
package com.xiaomi.vkmode;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiForceVkHelperStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("com.xiaomi.vkmode.MiuiForceVkHelperStub", new MiuiForceVkHelperStubImpl$Provider());
  }
}
