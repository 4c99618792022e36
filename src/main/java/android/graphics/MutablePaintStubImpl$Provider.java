/*
 * Hands out MutablePaintStubImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutablePaintStubImpl instances to MiuiStubRegistry, registered under "android.graphics.MutablePaintStub".
 */
public final class MutablePaintStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutablePaintStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final MutablePaintStubImpl INSTANCE = new MutablePaintStubImpl();
  }

  @Override
  public MutablePaintStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MutablePaintStubImpl provideNewInstance() {
      return new MutablePaintStubImpl();
  }
}
