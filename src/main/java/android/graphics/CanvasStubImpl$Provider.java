/*
 * Supplies CanvasStubImpl to the stub registry, either as a lazily created shared instance held by
 * SINGLETON or as a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

public final class CanvasStubImpl$Provider implements MiuiStubRegistry.ImplProvider<CanvasStubImpl> {
    @Override
    public CanvasStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public CanvasStubImpl provideNewInstance() {
        return new CanvasStubImpl();
    }

    public static final class SINGLETON {
        public static final CanvasStubImpl INSTANCE = new CanvasStubImpl();
    }
}
