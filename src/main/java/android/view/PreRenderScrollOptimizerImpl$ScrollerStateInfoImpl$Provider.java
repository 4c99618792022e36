/*
 * Supplies ScrollerStateInfoImpl objects to MiuiStubRegistry in two ways: one shared instance held
 * in a nested holder class, or a new instance on each provideNewInstance call. A new instance lets
 * each scroller keep its own fling flag and animation time.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class PreRenderScrollOptimizerImpl$ScrollerStateInfoImpl$Provider
        implements MiuiStubRegistry.ImplProvider<PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl> {

    @Override
    public PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl provideNewInstance() {
        return new PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl();
    }

    public static final class SINGLETON {
        public static final PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl INSTANCE = new PreRenderScrollOptimizerImpl.ScrollerStateInfoImpl();
    }
}
