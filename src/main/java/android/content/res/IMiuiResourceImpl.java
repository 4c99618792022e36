/*
 * Factory that gives the framework custom subclasses of Resources, ResourcesImpl and TypedArray,
 * then routes package setup, preloaded-drawable lookup and theme-overlay checks through them, with
 * default results for a plain Resources.
 */
package android.content.res;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayAdjustments;

public class IMiuiResourceImpl implements IMiuiResource {
    public Resources createResources() {
        return new MiuiResources();
    }

    public Resources createResources(ClassLoader loader) {
        return new MiuiResources(loader);
    }

    public Resources createResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        return new MiuiResources(assets, metrics, config);
    }

    public ResourcesImpl createResourcesImpl(AssetManager assets, DisplayMetrics metrics, Configuration config, DisplayAdjustments adjustments) {
        return new MiuiResourcesImpl(assets, metrics, config, adjustments);
    }

    public TypedArray createTypedArray(Resources impl) {
        return new MiuiTypedArray(impl);
    }

    public void initMiuiResource(Resources res, String packageName) {
        // Only the custom subclass is given the package name; any other Resources is silently left
        // alone.
        if (res instanceof MiuiResources) {
            ((MiuiResources)res).init(packageName);
        }

    }

    public Drawable.ConstantState getPreloadedDrawable(Drawable.ConstantState origin, Resources impl, int id) {
        // A non-null cached state is dropped (null returned) when the id is overlaid, so the
        // drawable gets loaded fresh; a null origin stays null.
        return origin != null && impl.isPreloadOverlayed(id) ? null : origin;
    }

    public Drawable loadOverlayDrawable(Resources impl, TypedValue value, int id) {
        return impl.loadOverlayDrawable(value, id);
    }

    public boolean isThemeOverlayActive(Resources res) {
        // A plain Resources reports no active overlay.
        return res instanceof MiuiResources ? ((MiuiResources)res).isThemeOverlayActive() : false;
    }
}
