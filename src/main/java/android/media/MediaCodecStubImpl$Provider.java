/*
 * Hands out MediaCodecStubImpl two ways: one shared object, or a new object on each call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MediaCodecStubImpl instances to MiuiStubRegistry, registered under "android.media.MediaCodecStub".
 */
public final class MediaCodecStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaCodecStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final MediaCodecStubImpl INSTANCE = new MediaCodecStubImpl();
  }

  @Override
  public MediaCodecStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MediaCodecStubImpl provideNewInstance() {
      return new MediaCodecStubImpl();
  }
}
