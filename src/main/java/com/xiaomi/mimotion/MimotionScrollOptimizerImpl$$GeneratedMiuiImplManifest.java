/*
 * Registers a MimotionScrollOptimizerImpl provider in MiuiStubRegistry, keyed by the class name of
 * MimotionScrollOptimizerStub.
 */
package com.xiaomi.mimotion;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MimotionScrollOptimizerImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.xiaomi.mimotion.MimotionScrollOptimizerStub", new MimotionScrollOptimizerImpl$Provider());
    }
}
