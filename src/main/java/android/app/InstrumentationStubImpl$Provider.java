/*
 * Supplies InstrumentationStubImpl instances to the stub registry: provideSingleton returns the
 * one instance held by the nested holder class, and provideNewInstance builds a new one on each
 * call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

public final class InstrumentationStubImpl$Provider implements MiuiStubRegistry.ImplProvider<InstrumentationStubImpl> {

    @Override
    public InstrumentationStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public InstrumentationStubImpl provideNewInstance() {
        return new InstrumentationStubImpl();
    }

    public static final class SINGLETON {
        public static final InstrumentationStubImpl INSTANCE = new InstrumentationStubImpl();
    }
}
