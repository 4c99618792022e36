/*
 * Hands out MiuiDownscaleImpl two ways: one shared object, or a new object on each call.
 */
package android.downscale;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiDownscaleImpl instances to MiuiStubRegistry, registered under "android.downscale.MiuiDownscaleStub".
 */
public final class MiuiDownscaleImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiDownscaleImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final MiuiDownscaleImpl INSTANCE = new MiuiDownscaleImpl();
  }

  @Override
  public MiuiDownscaleImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MiuiDownscaleImpl provideNewInstance() {
      return new MiuiDownscaleImpl();
  }
}
