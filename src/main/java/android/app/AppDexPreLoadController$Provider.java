/*
 * Hands out AppDexPreLoadController as one object shared by every caller, or as a new object per
 * request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides AppDexPreLoadController instances to MiuiStubRegistry, registered under "android.app.AppDexPreLoadControllerStub".
 */
public final class AppDexPreLoadController$Provider implements MiuiStubRegistry.ImplProvider<AppDexPreLoadController> {
  /**
   * The shared instance is created lazily, once, when INSTANCE is first read.
   */
  public static final class SINGLETON {
      public static final AppDexPreLoadController INSTANCE = new AppDexPreLoadController();
  }

  @Override
  public AppDexPreLoadController provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public AppDexPreLoadController provideNewInstance() {
      return new AppDexPreLoadController();
  }
}
