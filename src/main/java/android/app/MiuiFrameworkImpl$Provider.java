/*
 * Supplies MiuiFrameworkImpl instances to the stub registry: one shared instance from the nested
 * holder class, or a new one per call. Each construction logs a warning from that constructor.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class MiuiFrameworkImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiFrameworkImpl> {

    @Override
    public MiuiFrameworkImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public MiuiFrameworkImpl provideNewInstance() {
        return new MiuiFrameworkImpl();
    }

    public static final class SINGLETON {
        public static final MiuiFrameworkImpl INSTANCE = new MiuiFrameworkImpl();
    }
}
