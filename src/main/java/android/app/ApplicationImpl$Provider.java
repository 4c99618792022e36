/*
 * Returns one shared ApplicationImpl, or a new one on each call, as the registry asks.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ApplicationImpl instances to MiuiStubRegistry, registered under "android.app.ApplicationStub".
 */
public final class ApplicationImpl$Provider implements MiuiStubRegistry.ImplProvider<ApplicationImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read, so creation is lazy.
   */
  public static final class SINGLETON {
      public static final ApplicationImpl INSTANCE = new ApplicationImpl();
  }

  @Override
  public ApplicationImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ApplicationImpl provideNewInstance() {
      return new ApplicationImpl();
  }
}
