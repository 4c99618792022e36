/*
 * Supplies ViewGroupImpl objects to the stub registry: one shared instance held in a nested holder
 * class, or a fresh object on each request.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class ViewGroupImpl$Provider
implements MiuiStubRegistry.ImplProvider<ViewGroupImpl> {
    @Override
    public ViewGroupImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public ViewGroupImpl provideNewInstance() {
        return new ViewGroupImpl();
    }

    public static final class SINGLETON {
        public static final ViewGroupImpl INSTANCE = new ViewGroupImpl();
    }
}
