/*
 * Hands out FontManagerStubImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides FontManagerStubImpl instances to MiuiStubRegistry, registered under "android.graphics.FontManagerStub".
 */
public final class FontManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<FontManagerStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final FontManagerStubImpl INSTANCE = new FontManagerStubImpl();
  }

  @Override
  public FontManagerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public FontManagerStubImpl provideNewInstance() {
      return new FontManagerStubImpl();
  }
}
