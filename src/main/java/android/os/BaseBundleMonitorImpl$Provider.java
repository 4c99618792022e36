/*
 * Hands out BaseBundleMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides BaseBundleMonitorImpl instances to MiuiStubRegistry, registered under "android.os.BaseBundleMonitorStub".
 */
public final class BaseBundleMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<BaseBundleMonitorImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, even if several
   * threads reach it together.
   */
  public static final class SINGLETON {
      public static final BaseBundleMonitorImpl INSTANCE = new BaseBundleMonitorImpl();
  }

  @Override
  public BaseBundleMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public BaseBundleMonitorImpl provideNewInstance() {
      return new BaseBundleMonitorImpl();
  }
}
