/*
 * Adds one provider to the stub registry's map, keyed by the ASTC mode helper stub's class name,
 * so lookups by that name find this implementation.
 */
package com.xiaomi.miuix;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiAstcModeStubImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("com.xiaomi.miuix.MiuiAstcModeHelperStub", new MiuiAstcModeStubImpl$Provider());
  }
}
