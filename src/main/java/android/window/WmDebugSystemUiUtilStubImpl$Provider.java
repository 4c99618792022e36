/*
 * Supplies WmDebugSystemUiUtilStubImpl to the registry. provideSingleton returns one shared
 * instance created on first use through the holder class. provideNewInstance returns a new,
 * unshared instance with its own cached list.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

public final class WmDebugSystemUiUtilStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WmDebugSystemUiUtilStubImpl> {

    public static final class SINGLETON {
        public static final WmDebugSystemUiUtilStubImpl INSTANCE = new WmDebugSystemUiUtilStubImpl();
    }

    @Override
    public WmDebugSystemUiUtilStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public WmDebugSystemUiUtilStubImpl provideNewInstance() {
        return new WmDebugSystemUiUtilStubImpl();
    }

}
