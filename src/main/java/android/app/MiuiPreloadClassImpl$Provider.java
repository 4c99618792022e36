/*
 * Returns MiuiPreloadClassImpl either as one shared instance or as a new object per request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides MiuiPreloadClassImpl instances to MiuiStubRegistry, registered under "android.app.MiuiPreloadClassStub".
 */
public final class MiuiPreloadClassImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiPreloadClassImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read, so creation is lazy.
   */
  public static final class SINGLETON {
      public static final MiuiPreloadClassImpl INSTANCE = new MiuiPreloadClassImpl();
  }

  @Override
  public MiuiPreloadClassImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public MiuiPreloadClassImpl provideNewInstance() {
      return new MiuiPreloadClassImpl();
  }
}
