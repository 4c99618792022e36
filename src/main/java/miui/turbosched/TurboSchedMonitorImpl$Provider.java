/*
 * Serves TurboSchedMonitorImpl to MiuiStubRegistry. Every provideSingleton call returns the same
 * object, while provideNewInstance returns a separate instance each time.
 */
package miui.turbosched;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides TurboSchedMonitorImpl instances to MiuiStubRegistry, registered under "miui.turbosched.TurboSchedMonitor".
 */
public final class TurboSchedMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<TurboSchedMonitorImpl> {
  /**
   * Class initialization of this holder creates INSTANCE once, on first access rather than at load
   * of the provider.
   */
  public static final class SINGLETON {
      public static final TurboSchedMonitorImpl INSTANCE = new TurboSchedMonitorImpl();
  }

  @Override
  public TurboSchedMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public TurboSchedMonitorImpl provideNewInstance() {
      return new TurboSchedMonitorImpl();
  }
}
