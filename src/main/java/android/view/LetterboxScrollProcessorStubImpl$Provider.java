/*
 * Supplies the registry with LetterboxScrollProcessorStubImpl objects: provideSingleton returns
 * one shared instance, created when the SINGLETON holder class is first used, while
 * provideNewInstance builds a separate object with its own state.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

public final class LetterboxScrollProcessorStubImpl$Provider
        implements MiuiStubRegistry.ImplProvider<LetterboxScrollProcessorStubImpl> {

    @Override
    public LetterboxScrollProcessorStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    public static final class SINGLETON {
        public static final LetterboxScrollProcessorStubImpl INSTANCE =
                new LetterboxScrollProcessorStubImpl();
    }

    @Override
    public LetterboxScrollProcessorStubImpl provideNewInstance() {
        return new LetterboxScrollProcessorStubImpl();
    }
}
