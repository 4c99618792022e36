/*
 * Returns WallpaperManagerImpl as one object shared by every caller, or as a new object per
 * request.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides WallpaperManagerImpl instances to MiuiStubRegistry, registered under "android.app.WallpaperManagerStub".
 */
public final class WallpaperManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<WallpaperManagerImpl> {
  /**
   * The JVM initializes this holder once, when INSTANCE is first read.
   */
  public static final class SINGLETON {
      public static final WallpaperManagerImpl INSTANCE = new WallpaperManagerImpl();
  }

  @Override
  public WallpaperManagerImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public WallpaperManagerImpl provideNewInstance() {
      return new WallpaperManagerImpl();
  }
}
