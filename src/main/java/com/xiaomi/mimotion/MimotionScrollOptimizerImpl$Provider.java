/*
 * Supplies MimotionScrollOptimizerImpl to MiuiStubRegistry, either as a shared singleton or as a
 * new instance on each call.
 */
package com.xiaomi.mimotion;

import com.miui.base.MiuiStubRegistry;

public final class MimotionScrollOptimizerImpl$Provider implements MiuiStubRegistry.ImplProvider<MimotionScrollOptimizerImpl> {

    /**
     * Holder class: INSTANCE is built once, during class initialization, on the first
     * provideSingleton call.
     */
    public static final class SINGLETON {
        public static final MimotionScrollOptimizerImpl INSTANCE = new MimotionScrollOptimizerImpl();
    }

    @Override // com.miui.base.MiuiStubRegistry.ImplProvider
    public MimotionScrollOptimizerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override // com.miui.base.MiuiStubRegistry.ImplProvider
    public MimotionScrollOptimizerImpl provideNewInstance() {
        return new MimotionScrollOptimizerImpl();
    }
}
