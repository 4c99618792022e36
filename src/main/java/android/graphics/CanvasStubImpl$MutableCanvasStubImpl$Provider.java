/*
 * Supplies MutableCanvasStubImpl objects to the stub registry. provideSingleton returns one
 * instance, built when the SINGLETON holder is first touched. provideNewInstance builds a separate
 * object on each call, so per-canvas state is not shared.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

public final class CanvasStubImpl$MutableCanvasStubImpl$Provider implements MiuiStubRegistry.ImplProvider<CanvasStubImpl.MutableCanvasStubImpl> {
    @Override
    public CanvasStubImpl.MutableCanvasStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public CanvasStubImpl.MutableCanvasStubImpl provideNewInstance() {
        return new CanvasStubImpl.MutableCanvasStubImpl();
    }

    public static final class SINGLETON {
        public static final CanvasStubImpl.MutableCanvasStubImpl INSTANCE = new CanvasStubImpl.MutableCanvasStubImpl();
    }
}
