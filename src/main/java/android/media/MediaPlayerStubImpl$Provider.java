/*
 * Hands out MediaPlayerStubImpl two ways: one shared object, or a new object on each call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MediaPlayerStubImpl instances to MiuiStubRegistry, registered under "android.media.MediaPlayerStub".
 */
public final class MediaPlayerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MediaPlayerStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final MediaPlayerStubImpl INSTANCE = new MediaPlayerStubImpl();
  }

  @Override
  public MediaPlayerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MediaPlayerStubImpl provideNewInstance() {
      return new MediaPlayerStubImpl();
  }
}
