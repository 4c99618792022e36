/*
 * Supplies AttentionViewValueChangedStubImpl objects to MiuiStubRegistry, either one shared
 * instance or a fresh one per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class AttentionViewValueChangedStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AttentionViewValueChangedStubImpl> {


    @Override
    public AttentionViewValueChangedStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AttentionViewValueChangedStubImpl provideNewInstance() {
        return new AttentionViewValueChangedStubImpl();
    }

    /**
     * The holder class creates its instance on first load, so the singleton's reflective service
     * lookup runs once.
     */
    public static final class SINGLETON {
        public static final AttentionViewValueChangedStubImpl INSTANCE = new AttentionViewValueChangedStubImpl();
    }
}
