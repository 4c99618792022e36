/*
 * Hands out LayoutEngineStubImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides LayoutEngineStubImpl instances to MiuiStubRegistry, registered under "android.graphics.LayoutEngineStub".
 */
public final class LayoutEngineStubImpl$Provider implements MiuiStubRegistry.ImplProvider<LayoutEngineStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final LayoutEngineStubImpl INSTANCE = new LayoutEngineStubImpl();
  }

  @Override
  public LayoutEngineStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public LayoutEngineStubImpl provideNewInstance() {
      return new LayoutEngineStubImpl();
  }
}
