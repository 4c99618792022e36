package miui.content.res;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the host framework's stub IconCustomizerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class IconCustomizerStub {
    public BitmapDrawable generateIconStyleDrawable(Drawable icon) { return null; }
    public Bitmap getRawIcon(String name) { return null; }
    public double hdpiIconSizeToCurrent(double iconDimension) { return 0; }
    public float hdpiIconSizeToCurrent(float iconDimension) { return 0; }
    public int hdpiIconSizeToCurrent(int iconDimension) { return 0; }
}
