/*
 * Hands out PerfMTKStubImpl two ways: one shared object, or a new object on each call.
 */
package android.perf;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PerfMTKStubImpl instances to MiuiStubRegistry, registered under "android.perf.PerfMTKStub".
 */
public final class PerfMTKStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfMTKStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final PerfMTKStubImpl INSTANCE = new PerfMTKStubImpl();
  }

  @Override
  public PerfMTKStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public PerfMTKStubImpl provideNewInstance() {
      return new PerfMTKStubImpl();
  }
}
