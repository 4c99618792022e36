/*
 * Hands out InputEventMonitorImpl two ways: one shared object, or a new object on each call.
 */
package android.os.perfdebug;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides InputEventMonitorImpl instances to MiuiStubRegistry, registered under "android.os.perfdebug.InputEventMonitor".
 */
public final class InputEventMonitorImpl$Provider implements MiuiStubRegistry.ImplProvider<InputEventMonitorImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time and
   * only when first asked for.
   */
  public static final class SINGLETON {
      public static final InputEventMonitorImpl INSTANCE = new InputEventMonitorImpl();
  }

  @Override
  public InputEventMonitorImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public InputEventMonitorImpl provideNewInstance() {
      return new InputEventMonitorImpl();
  }
}
