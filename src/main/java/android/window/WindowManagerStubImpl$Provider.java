/*
 * Supplies WindowManagerStubImpl to the registry. provideSingleton returns one instance, which the
 * holder class builds lazily on first use. provideNewInstance builds a fresh one each time, and
 * each of these does its own service lookup.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

public final class WindowManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WindowManagerStubImpl> {

    public static final class SINGLETON {
        public static final WindowManagerStubImpl INSTANCE = new WindowManagerStubImpl();
    }

    @Override
    public WindowManagerStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public WindowManagerStubImpl provideNewInstance() {
        return new WindowManagerStubImpl();
    }

}
