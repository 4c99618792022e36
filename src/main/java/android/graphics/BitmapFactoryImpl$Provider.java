/*
 * Hands out BitmapFactoryImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BitmapFactoryImpl instances to MiuiStubRegistry, registered under "android.graphics.BitmapFactoryStub".
 */
public final class BitmapFactoryImpl$Provider implements MiuiStubRegistry.ImplProvider<BitmapFactoryImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final BitmapFactoryImpl INSTANCE = new BitmapFactoryImpl();
  }

  @Override
  public BitmapFactoryImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public BitmapFactoryImpl provideNewInstance() {
      return new BitmapFactoryImpl();
  }
}
