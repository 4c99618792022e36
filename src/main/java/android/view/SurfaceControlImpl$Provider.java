/*
 * Serves SurfaceControlImpl as a shared object created on first use or as a new object per call.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides SurfaceControlImpl instances to MiuiStubRegistry, registered under "android.view.SurfaceControlStub".
 */
public final class SurfaceControlImpl$Provider implements MiuiStubRegistry.ImplProvider<SurfaceControlImpl> {
  /**
   * The JVM initializes this static holder once, on first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final SurfaceControlImpl INSTANCE = new SurfaceControlImpl();
  }

  @Override
  public SurfaceControlImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public SurfaceControlImpl provideNewInstance() {
      return new SurfaceControlImpl();
  }
}
