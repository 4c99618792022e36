/*
 * Supplies ApplicationCompatUtilsImpl either as one shared instance or as a new object per call,
 * whichever the registry asks for.
 */
package android.appcompat;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides ApplicationCompatUtilsImpl instances to MiuiStubRegistry, registered under "android.appcompat.ApplicationCompatUtilsStub".
 */
public final class ApplicationCompatUtilsImpl$Provider implements MiuiStubRegistry.ImplProvider<ApplicationCompatUtilsImpl> {
  /**
   * Lazy holder: INSTANCE is built only when first read, and only once.
   */
  public static final class SINGLETON {
      public static final ApplicationCompatUtilsImpl INSTANCE = new ApplicationCompatUtilsImpl();
  }

  @Override
  public ApplicationCompatUtilsImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public ApplicationCompatUtilsImpl provideNewInstance() {
      return new ApplicationCompatUtilsImpl();
  }
}
