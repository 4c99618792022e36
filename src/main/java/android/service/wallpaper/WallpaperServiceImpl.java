/*
 * Reports whether a wallpaper description exactly matches the fixed keyguard string; null yields
 * false.
 */
package android.service.wallpaper;

public class WallpaperServiceImpl extends WallpaperServiceStub {
    private static final String KEYGUARD_WALLPAPER_DESCRIPTION = "miui.miwallpaper.keyguard.Wallpaper";

    public boolean checkIsLockWallpaper(String description) {
        return KEYGUARD_WALLPAPER_DESCRIPTION.equals(description);
    }
}
