/*
 * Hands out DynamicUsap two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DynamicUsap instances to MiuiStubRegistry, registered under "android.os.DynamicUsapStub".
 */
public final class DynamicUsap$Provider implements MiuiStubRegistry.ImplProvider<DynamicUsap> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time.
   */
  public static final class SINGLETON {
      public static final DynamicUsap INSTANCE = new DynamicUsap();
  }

  @Override
  public DynamicUsap provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public DynamicUsap provideNewInstance() {
      return new DynamicUsap();
  }
}
