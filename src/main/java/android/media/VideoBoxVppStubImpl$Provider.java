/*
 * Supplies VideoBoxVppStubImpl objects to the stub registry: a shared instance, built when the
 * nested SINGLETON holder is first loaded, or a new one per call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

public final class VideoBoxVppStubImpl$Provider implements MiuiStubRegistry.ImplProvider<VideoBoxVppStubImpl> {
    @Override
    public VideoBoxVppStubImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public VideoBoxVppStubImpl provideNewInstance() {
        return new VideoBoxVppStubImpl();
    }

    public static final class SINGLETON {
        public static final VideoBoxVppStubImpl INSTANCE = new VideoBoxVppStubImpl();
    }
}
