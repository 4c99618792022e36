/*
 * Hands out RenderNodeStubImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides RenderNodeStubImpl instances to MiuiStubRegistry, registered under "android.graphics.RenderNodeStub".
 */
public final class RenderNodeStubImpl$Provider implements MiuiStubRegistry.ImplProvider<RenderNodeStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final RenderNodeStubImpl INSTANCE = new RenderNodeStubImpl();
  }

  @Override
  public RenderNodeStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public RenderNodeStubImpl provideNewInstance() {
      return new RenderNodeStubImpl();
  }
}
