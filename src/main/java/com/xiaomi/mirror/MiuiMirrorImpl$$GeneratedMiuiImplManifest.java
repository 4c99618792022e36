/*
 * Adds one provider to the stub registry's map, keyed by the mirror stub's fully qualified class
 * name, so lookups under that name find this implementation.
 */
package com.xiaomi.mirror;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiMirrorImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("com.xiaomi.mirror.MiuiMirrorStub", new MiuiMirrorImpl$Provider());
  }
}
