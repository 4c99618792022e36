/*
 * Supplies DownloadManagerImpl.RequestStub either as one shared object or as a new one on each
 * call; as a static nested class, it is built without an outer instance.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides RequestStub instances to MiuiStubRegistry, registered under "android.app.DownloadManagerStub$RequestStub".
 */
public final class DownloadManagerImpl$RequestStub$Provider implements MiuiStubRegistry.ImplProvider<DownloadManagerImpl.RequestStub> {
  /**
   * Lazy holder: INSTANCE is created once, the first time it is read.
   */
  public static final class SINGLETON {
      public static final DownloadManagerImpl.RequestStub INSTANCE = new DownloadManagerImpl.RequestStub();
  }

  @Override
  public DownloadManagerImpl.RequestStub provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public DownloadManagerImpl.RequestStub provideNewInstance() {
      return new DownloadManagerImpl.RequestStub();
  }
}
