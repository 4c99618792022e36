/*
 * Hands out ViewMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ViewMonitorImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.ViewMonitor".
 */
public final class ViewMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<ViewMonitorImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final ViewMonitorImpl INSTANCE = new ViewMonitorImpl();
  }

  @Override
  public ViewMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public ViewMonitorImpl provideNewInstance() {
      return new ViewMonitorImpl();
  }
}
