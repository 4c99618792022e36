/*
 * Supplies the stub registry with SurfaceControlRegistryStubImpl objects: provideSingleton returns
 * one shared instance, created when the nested holder class is first used, and provideNewInstance
 * returns a new one on each call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class SurfaceControlRegistryStubImpl$Provider implements MiuiStubRegistry.ImplProvider<SurfaceControlRegistryStubImpl> {


    public static final class SINGLETON {
        public static final SurfaceControlRegistryStubImpl INSTANCE = new SurfaceControlRegistryStubImpl();
    }

    @Override
    public SurfaceControlRegistryStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public SurfaceControlRegistryStubImpl provideNewInstance() {
        return new SurfaceControlRegistryStubImpl();
    }
}
