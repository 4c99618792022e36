/*
 * Hands out PerfStubImpl two ways: one shared object, or a new object on each call.
 */
package android.perf;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PerfStubImpl instances to MiuiStubRegistry, registered under "android.perf.PerfStub".
 */
public final class PerfStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfStubImpl> {
  /**
   * Holder class: Java initializes it once, on first use, so INSTANCE is built a single time.
   */
  public static final class SINGLETON {
      public static final PerfStubImpl INSTANCE = new PerfStubImpl();
  }

  @Override
  public PerfStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public PerfStubImpl provideNewInstance() {
      return new PerfStubImpl();
  }
}
