/*
 * Supplies the process-wide PreRenderScrollOptimizerImpl to MiuiStubRegistry as a lazily built
 * singleton held in the nested SINGLETON holder class. Requests for a fresh instance always throw
 * a RuntimeException.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class PreRenderScrollOptimizerImpl$Provider
        implements MiuiStubRegistry.ImplProvider<PreRenderScrollOptimizerImpl> {

    @Override
    public PreRenderScrollOptimizerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public PreRenderScrollOptimizerImpl provideNewInstance() {
        throw new RuntimeException("Impl class android.view.PreRenderScrollOptimizerImpl is marked as singleton");
    }

    public static final class SINGLETON {
        public static final PreRenderScrollOptimizerImpl INSTANCE = new PreRenderScrollOptimizerImpl();
    }
}
