/*
 * Hands out BinderAllocationTracker two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BinderAllocationTracker instances to MiuiStubRegistry, registered under "android.os.BinderStub".
 */
public final class BinderAllocationTracker$Provider implements MiuiStubRegistry.ImplProvider<BinderAllocationTracker> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final BinderAllocationTracker INSTANCE = new BinderAllocationTracker();
  }

  @Override
  public BinderAllocationTracker provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public BinderAllocationTracker provideNewInstance() {
      return new BinderAllocationTracker();
  }
}
