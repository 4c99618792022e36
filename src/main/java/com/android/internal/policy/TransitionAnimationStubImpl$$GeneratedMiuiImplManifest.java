/*
 * Registers implementation providers with the stub registry by filling the given map with five
 * entries, each keyed by a stub type's fully qualified name and mapped to a new provider instance.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class TransitionAnimationStubImpl$$GeneratedMiuiImplManifest
        implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("com.android.internal.policy.DecorViewImmersiveStub", new DecorViewImmersiveImpl$Provider());
    outProviders.put("com.miui.nbi.MiuiNBIManagerStub", new MiuiNBIManagerImpl$Provider());
    outProviders.put("com.android.internal.policy.DecorViewStub", new DecorViewStubImpl$Provider());
    outProviders.put("com.android.internal.policy.TransitionAnimationStub", new TransitionAnimationStubImpl$Provider());
    outProviders.put("com.android.internal.policy.PhoneWindowStub", new PhoneWindowStubImpl$Provider());
  }
}
