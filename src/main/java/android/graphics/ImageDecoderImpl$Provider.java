/*
 * Hands out ImageDecoderImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ImageDecoderImpl instances to MiuiStubRegistry, registered under "android.graphics.ImageDecoderStub".
 */
public final class ImageDecoderImpl$Provider implements MiuiStubRegistry.ImplProvider<ImageDecoderImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final ImageDecoderImpl INSTANCE = new ImageDecoderImpl();
  }

  @Override
  public ImageDecoderImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public ImageDecoderImpl provideNewInstance() {
      return new ImageDecoderImpl();
  }
}
