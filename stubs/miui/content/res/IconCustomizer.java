package miui.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Stand-in for the vendor theme engine's icon customizer miui.content.res.IconCustomizer (vendor framework, which
 * can't be had): the members that the icon impl calls. Sizes given for hdpi (240 dpi) are scaled to the
 * screen's density; no icon theme is installed, so there is no raw theme icon or icon mask, and an icon is drawn into a
 * bitmap of its own size, without a theme style.
 */
public final class IconCustomizer {
    private static final float HDPI = DisplayMetrics.DENSITY_HIGH;

    private IconCustomizer() {
    }

    private static float scale() {
        return Resources.getSystem().getDisplayMetrics().densityDpi / HDPI;
    }

    public static int hdpiIconSizeToCurrent(int size) {
        return Math.round(size * scale());
    }

    public static float hdpiIconSizeToCurrent(float size) {
        return size * scale();
    }

    public static double hdpiIconSizeToCurrent(double size) {
        return size * scale();
    }

    /** The icon mask path that the icon theme configures; no icon theme is installed here. */
    public static String getConfigIconMaskValue() {
        return null;
    }

    /** The theme's own icon of that name; no icon theme is installed here. */
    public static Bitmap getRawIcon(String name) {
        return null;
    }

    public static BitmapDrawable generateIconStyleDrawable(Drawable icon) {
        if (icon == null) {
            return null;
        }
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** Scales an icon to the stock app icon size of the screen (no icon theme sets another). */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int size = Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Composes an icon with the icon theme's mask, background, pattern and border images of the
     * given names; no icon theme is installed here, so there are none and the icon stays as it is.
     */
    public static Bitmap composeIconWithTransform(Bitmap base, String maskName, String backgroundName,
            String patternName, String borderName) {
        return base;
    }
}
