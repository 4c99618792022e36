/*
 * Supplies PathStubImpl to the stub registry, either as one lazily created shared instance or as a
 * new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

public final class PathStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PathStubImpl> {
    @Override
    public PathStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PathStubImpl provideNewInstance() {
        return new PathStubImpl();
    }

    public static final class SINGLETON {
        public static final PathStubImpl INSTANCE = new PathStubImpl();
    }
}
