/*
 * Hands out ViewRootMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewRootMonitorImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.ViewRootMonitor".
 */
public final class ViewRootMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewRootMonitorImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final ViewRootMonitorImpl INSTANCE = new ViewRootMonitorImpl();
  }

  @Override
  public ViewRootMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public ViewRootMonitorImpl provideNewInstance() {
      return new ViewRootMonitorImpl();
  }
}
