/*
 * Hands out FloatingVideoDetectorImpl two ways: one shared object, or a new object on each call.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FloatingVideoDetectorImpl instances to MiuiStubRegistry, registered under "android.media.FloatingVideoDetectorStub".
 */
public final class FloatingVideoDetectorImpl$Provider implements MiuiStubRegistry.ImplProvider<FloatingVideoDetectorImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final FloatingVideoDetectorImpl INSTANCE = new FloatingVideoDetectorImpl();
  }

  /**
   * Reading SINGLETON.INSTANCE here triggers that one-time build.
   */
  @Override
  public FloatingVideoDetectorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public FloatingVideoDetectorImpl provideNewInstance() {
      return new FloatingVideoDetectorImpl();
  }
}
