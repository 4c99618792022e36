/*
 * Gives the registry AppOpsManagerStubImpl either as a shared singleton or as a separate object on
 * each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AppOpsManagerStubImpl instances to MiuiStubRegistry, registered under "android.app.AppOpsManagerStub".
 */
public final class AppOpsManagerStubImpl$Provider implements MiuiStubRegistry.ImplProvider<AppOpsManagerStubImpl> {
  /**
   * Holder class: the JVM builds INSTANCE once, on its first read.
   */
  public static final class SINGLETON {
      public static final AppOpsManagerStubImpl INSTANCE = new AppOpsManagerStubImpl();
  }

  @Override
  public AppOpsManagerStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AppOpsManagerStubImpl provideNewInstance() {
      return new AppOpsManagerStubImpl();
  }
}
