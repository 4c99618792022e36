/*
 * Hands out MiuiAppSizeCompatModeImpl two ways: one shared object, or a new object on each call.
 */
package android.sizecompat;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiAppSizeCompatModeImpl instances to MiuiStubRegistry, registered under "android.sizecompat.MiuiAppSizeCompatModeStub".
 */
public final class MiuiAppSizeCompatModeImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiAppSizeCompatModeImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final MiuiAppSizeCompatModeImpl INSTANCE = new MiuiAppSizeCompatModeImpl();
  }

  /**
   * Reading SINGLETON.INSTANCE here triggers that one-time build.
   */
  @Override
  public MiuiAppSizeCompatModeImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MiuiAppSizeCompatModeImpl provideNewInstance() {
      return new MiuiAppSizeCompatModeImpl();
  }
}
