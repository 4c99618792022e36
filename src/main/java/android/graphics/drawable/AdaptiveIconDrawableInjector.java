/*
 * Supplies the icon mask path and edge strokes used for adaptive icons under theme customization.
 * createPathFromMiui picks the mask path data: the customizer's configured mask, or the framework
 * string resource when preloading or when that value is empty, and a fixed fallback path if
 * parsing throws. drawMiuiStroke and drawMiuiFullStroke outline a path with a translucent black
 * stroke. Each shifts the canvas first and shifts it back afterward, so the caller's translation
 * is restored. The paints are static and shared by every call.
 */
package android.graphics.drawable;

import android.app.MiuiThemeHelper;
import android.content.res.MiuiResourcesHelper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.PathParser;

import miui.content.res.IconCustomizer;

public class AdaptiveIconDrawableInjector {

    private static final String TAG = AdaptiveIconDrawableInjector.class.getSimpleName();
    /**
     * Shared paint whose style and colour drawMiuiStroke sets again on every call; its stroke
     * width is left at the default.
     */
    private static final Paint MASK_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Path FALLBACK_PATH = PathParser.createPathFromPathData(
            "M50,0L100,0 100,100 0,100 0,0z");
    private static final Paint FULL_MASK_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final String FALLBACK_ICON_MASK = "M50,0L100,0 100,100 0,100 0,0z";

    static {
        // Configured once at class load: stroke only, black at alpha 0x33 (51 of 255, about 20%
        // opacity), and a 1-pixel width.
        FULL_MASK_PAINT.setStyle(Paint.Style.STROKE);
        FULL_MASK_PAINT.setColor(0x33000000);
        FULL_MASK_PAINT.setStrokeWidth(1);
    }

    public static Path createPathFromMiui(Resources res) {
        Path mask = null;
        // While resources are preloading, the customizer is not consulted, so maskPath is null and
        // the framework resource is parsed instead.
        String maskPath = MiuiResourcesHelper.isPreloading() ? null :
                IconCustomizer.getConfigIconMaskValue();
        try {
            if (TextUtils.isEmpty(maskPath)) {
                // Framework default icon mask
                mask = PathParser.createPathFromPathData(
                        res.getString(17040105));
            } else {
                mask = PathParser.createPathFromPathData(maskPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "create miui path failed ", e);
            // Any parse or lookup failure returns the shared static FALLBACK_PATH object itself,
            // so every caller that hits this path gets the same Path instance.
            mask = FALLBACK_PATH;
        }

        return mask;
    }

    public static void drawMiuiStroke(Canvas canvas, Path mask, int offsetX, int offsetY) {
        // Nothing is drawn for a null mask or when the optimization flag is off, and the canvas is
        // then left untranslated.
        if (mask != null && MiuiThemeHelper.isMiuiOptimizationEnabled()) {
            // Draw edge
            canvas.translate(offsetX, offsetY);
            MASK_PAINT.setStyle(Paint.Style.STROKE);
            MASK_PAINT.setColor(0x33000000);
            canvas.drawPath(mask, MASK_PAINT);
            canvas.translate(-offsetX, -offsetY);
        }
    }

    public static void drawMiuiFullStroke(Canvas canvas, Path strokePath, Rect bounds) {
        if (strokePath != null) {
            // The extra half pixel centres the 1-pixel stroke on pixel centres, so it is not
            // blurred across two rows or columns; the path is also placed at the bounds origin.
            canvas.translate(0.5f + bounds.left, 0.5f + bounds.top);
            canvas.drawPath(strokePath, FULL_MASK_PAINT);
            canvas.translate(-0.5f - bounds.left, -0.5f - bounds.top);
        }
    }
}
