/*
 * Gives MiuiStubRegistry either one shared WallpaperServiceImpl or a fresh instance per call. The
 * shared one lives in the nested SINGLETON class and is created when that class is first used.
 */
package android.service.wallpaper;

import com.miui.base.MiuiStubRegistry;

public final class WallpaperServiceImpl$Provider implements MiuiStubRegistry.ImplProvider<WallpaperServiceImpl> {
  @Override
  public WallpaperServiceImpl provideSingleton() {
    return SINGLETON.INSTANCE;
  }

  @Override
  public WallpaperServiceImpl provideNewInstance() {
    return new WallpaperServiceImpl();
  }

  public static final class SINGLETON {
    public static final WallpaperServiceImpl INSTANCE = new WallpaperServiceImpl();
  }
}
