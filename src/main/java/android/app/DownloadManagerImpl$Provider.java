/*
 * Hands out DownloadManagerImpl either as the one shared instance or as a new object on each call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides DownloadManagerImpl instances to MiuiStubRegistry, registered under "android.app.DownloadManagerStub".
 */
public final class DownloadManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<DownloadManagerImpl> {
  /**
   * The JVM runs this initializer once, on the first read of INSTANCE.
   */
  public static final class SINGLETON {
      public static final DownloadManagerImpl INSTANCE = new DownloadManagerImpl();
  }

  @Override
  public DownloadManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DownloadManagerImpl provideNewInstance() {
      return new DownloadManagerImpl();
  }
}
