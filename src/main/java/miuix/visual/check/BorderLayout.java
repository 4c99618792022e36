/*
 * Linear layout that holds a drawable holder whose float alpha, from 0 to 1, is pushed onto the
 * wrapped drawable each time it is set.
 */
package miuix.visual.check;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

public class BorderLayout extends LinearLayout {

    @Keep
    private DrawableTarget mDrawableTarget;

    protected BorderLayout() {
        super(null);
    }

    @Keep
    public static class DrawableTarget {
        private Drawable mImg;
        private float alpha = 1f;

        public DrawableTarget(Drawable drawable) {
            mImg = drawable;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float value) {
            alpha = value;
            // Scales 0..1 to the drawable's 0..255 range, truncating; 0.5 gives 127.
            mImg.setAlpha((int) (alpha * 255));
        }

    }
}
