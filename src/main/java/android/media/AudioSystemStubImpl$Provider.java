/*
 * Supplies AudioSystemStubImpl objects to the stub registry, either as one shared instance or as a
 * new instance for each request.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

public final class AudioSystemStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AudioSystemStubImpl> {

    /**
     * Holder class: INSTANCE is built when this class is first used, and provideSingleton then
     * keeps returning that same object.
     */
    public static final class SINGLETON {
        public static final AudioSystemStubImpl INSTANCE = new AudioSystemStubImpl();
    }

    @Override
    public AudioSystemStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public AudioSystemStubImpl provideNewInstance() {
        return new AudioSystemStubImpl();
    }
}
