/*
 * Hands out PerfDebugMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PerfDebugMonitorImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.PerfDebugMonitor".
 */
public final class PerfDebugMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfDebugMonitorImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final PerfDebugMonitorImpl INSTANCE = new PerfDebugMonitorImpl();
  }

  @Override
  public PerfDebugMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public PerfDebugMonitorImpl provideNewInstance() {
      return new PerfDebugMonitorImpl();
  }
}
