/*
 * Supplies WallpaperColorsStubImpl either as one shared instance or as a separate object on each
 * call.
 */
package android.app;

import com.miui.base.MiuiStubRegistry;

/**
 * Provides WallpaperColorsStubImpl instances to MiuiStubRegistry, registered under "android.app.WallpaperColorsStub".
 */
public final class WallpaperColorsStubImpl$Provider implements MiuiStubRegistry.ImplProvider<WallpaperColorsStubImpl> {
  /**
   * Lazy holder: the shared object is created only when INSTANCE is first read, and only once.
   */
  public static final class SINGLETON {
      public static final WallpaperColorsStubImpl INSTANCE = new WallpaperColorsStubImpl();
  }

  @Override
  public WallpaperColorsStubImpl provideSingleton() {
      return SINGLETON.INSTANCE;
  }

  @Override
  public WallpaperColorsStubImpl provideNewInstance() {
      return new WallpaperColorsStubImpl();
  }
}
