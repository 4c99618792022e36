/*
 * Hands out PerfXRStubImpl two ways: one shared object, or a new object on each call.
 */
package android.perf;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides PerfXRStubImpl instances to MiuiStubRegistry, registered under "android.perf.PerfXRStub".
 */
public final class PerfXRStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfXRStubImpl> {
  /**
   * INSTANCE is built when this holder is first initialized, which Java does once, on the first
   * read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final PerfXRStubImpl INSTANCE = new PerfXRStubImpl();
  }

  @Override
  public PerfXRStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  /**
   * Each call builds a separate object, never INSTANCE.
   */
  @Override
  public PerfXRStubImpl provideNewInstance() {
      return new PerfXRStubImpl();
  }
}
