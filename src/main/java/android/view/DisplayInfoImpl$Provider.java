/*
 * Supplies DisplayInfoImpl objects to the stub registry, either as one shared instance or as a
 * fresh instance on every call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class DisplayInfoImpl$Provider implements MiuiStubRegistry.ImplProvider<DisplayInfoImpl> {
    @Override
    public DisplayInfoImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public DisplayInfoImpl provideNewInstance() {
        return new DisplayInfoImpl();
    }

    /**
     * The nested holder class is initialized on first access, so the shared instance is created
     * only when provideSingleton first runs.
     */
    public static final class SINGLETON {
        public static final DisplayInfoImpl INSTANCE = new DisplayInfoImpl();
    }
}
