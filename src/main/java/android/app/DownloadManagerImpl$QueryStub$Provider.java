/*
 * Gives out DownloadManagerImpl.QueryStub as a shared singleton or as a new object per call; being
 * a static nested class, it needs no outer instance.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides QueryStub instances to MiuiStubRegistry, registered under "android.app.DownloadManagerStub$QueryStub".
 */
public final class DownloadManagerImpl$QueryStub$Provider implements MiuiStubRegistry.ImplProvider<DownloadManagerImpl.QueryStub> {
  /**
   * The shared object is built once, when INSTANCE is first read.
   */
  public static final class SINGLETON {
      public static final DownloadManagerImpl.QueryStub INSTANCE = new DownloadManagerImpl.QueryStub();
  }

  @Override
  public DownloadManagerImpl.QueryStub provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DownloadManagerImpl.QueryStub provideNewInstance() {
      return new DownloadManagerImpl.QueryStub();
  }
}
