/*
 * Supplies ApplicationLoadersExtendImpl in two modes: one object shared by all callers, or a new
 * object built per request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ApplicationLoadersExtendImpl instances to MiuiStubRegistry, registered under "android.app.ApplicationLoadersExtend".
 */
public final class ApplicationLoadersExtendImpl$Provider implements MiuiStubRegistry.ImplProvider<ApplicationLoadersExtendImpl> {
  /**
   * Lazy holder: INSTANCE is created the first time it is read and never again.
   */
  public static final class SINGLETON {
      public static final ApplicationLoadersExtendImpl INSTANCE = new ApplicationLoadersExtendImpl();
  }

  @Override
  public ApplicationLoadersExtendImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ApplicationLoadersExtendImpl provideNewInstance() {
      return new ApplicationLoadersExtendImpl();
  }
}
