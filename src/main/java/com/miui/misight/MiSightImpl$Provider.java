/*
 * Hands out MiSightImpl either as one shared instance, created when the nested holder class is
 * first initialized, or as a new object on each call.
 */
package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

public final class MiSightImpl$Provider implements MiuiStubRegistry.ImplProvider<MiSightImpl> {
    public static final class SINGLETON {
        public static final MiSightImpl INSTANCE = new MiSightImpl();
    }

    @Override
    public final MiSightImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public final MiSightImpl provideNewInstance() {
        return new MiSightImpl();
    }
}
