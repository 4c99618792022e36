/*
 * Hands out MutableLayoutStubImpl two ways: one shared object, or a new object on each call.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MutableLayoutStubImpl instances to MiuiStubRegistry, registered under "android.graphics.MutableLayoutStub".
 */
public final class MutableLayoutStubImpl$Provider implements MiuiStubRegistry.ImplProvider<MutableLayoutStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final MutableLayoutStubImpl INSTANCE = new MutableLayoutStubImpl();
  }

  @Override
  public MutableLayoutStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public MutableLayoutStubImpl provideNewInstance() {
      return new MutableLayoutStubImpl();
  }
}
