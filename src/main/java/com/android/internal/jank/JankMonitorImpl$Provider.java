/*
 * Supplies JankMonitorImpl either as one shared instance or as a new one on each call.
 */
package com.android.internal.jank;

import com.miui.base.MiuiStubRegistry;

public final class JankMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<JankMonitorImpl> {

    /**
     * The holder class creates INSTANCE on first access through class initialization, which the
     * JVM performs once and thread-safely.
     */
    public static final class SINGLETON {
        public static final JankMonitorImpl INSTANCE = new JankMonitorImpl();
    }

    public JankMonitorImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public JankMonitorImpl provideNewInstance() {
        return new JankMonitorImpl();
    }
}
