/*
 * Static helpers that resize text and views when the system font scale is large. The button and
 * subtitle helpers act only at a scale of 1.25 or more, and they post their work to the view so it
 * runs later on the UI thread. The Tibetan helper acts only for Tibetan builds at 1.7 or more.
 * sp2px and isLargeFont read the application context's resources instead of a view's.
 */
package com.miui.gallery.cleaner;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class FontUtil {

    public static void setScanResultButtonSize(final Button buttonView, final int resId) {
        float fontScale = buttonView.getResources().getConfiguration().fontScale;
        if (fontScale >= 1.25f) {
            float baseTxSize = buttonView.getResources().getDimensionPixelSize(resId);
            final float textSize = baseTxSize / (buttonView.getResources().getDisplayMetrics().scaledDensity * fontScale); //计算出baseDensity时的dp
            buttonView.post(new Runnable() {
                @Override
                public void run() {
                    int h = buttonView.getResources().getDimensionPixelSize(R.dimen.cleaner_item_action_height);
                    DefaultLogger.d("FontUtil", "button base visibleHeight is :  " + h);
                    if (h > 0) {
                        ViewGroup.LayoutParams layoutParams = buttonView.getLayoutParams();
                        if (layoutParams != null) {
                            // Raises the height from the dimension resource by 1.1, for example
                            // 100 px to 110 px.
                            layoutParams.height = (int) (h * 1.1);
                            buttonView.setLayoutParams(layoutParams);
                        }
                        // setTextSize(float) takes sp and multiplies by scaledDensity again, so
                        // the final size is baseTxSize × 1.1 ÷ fontScale pixels: a 40 px dimension
                        // at scale 1.25 ends up 35.2 px.
                        buttonView.setTextSize(textSize * 1.1f);
                    }
                }
            });

        }
    }

    public static void setScanResultSubTitleSize(TextView subTitle) {
        float fontScale = subTitle.getResources().getConfiguration().fontScale;
        if (fontScale >= 1.25f) {
            subTitle.post(new Runnable() {
                @Override
                public void run() {
                    // getHeight() is 0 until the view has been laid out, so this check runs in the
                    // posted Runnable. If the height is still 0 nothing changes; otherwise it
                    // grows by 1.2, for example 50 px to 60 px.
                    int h = subTitle.getHeight();
                    DefaultLogger.d("FontUtil", "TextView base visibleHeight is :  " + h);
                    if (h > 0) {
                        ViewGroup.LayoutParams layoutParams = subTitle.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = (int)(h * 1.2);
                            subTitle.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
        }
    }

    /**
     * 藏文最大字号适配
     * @param remindTitle text
     * @param originTxSize 基准适配字号
     */
    public static void adjustTextViewTibetanLargeSize(TextView remindTitle, int originTxSize) {
        if (!BaseBuildUtil.isTibetan()) {
            return;
        }
        if (null == remindTitle) {
            return;
        }
        Configuration configuration = remindTitle.getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        // Only at 1.7 or more does it cut line spacing to 0.6 of normal and set the size to 0.8 of
        // originTxSize, read as pixels: 50 becomes 40 px.
        if (fontScale >= 1.7f) {
            remindTitle.setLineSpacing(0, 0.6f);
            remindTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, originTxSize * 0.8f);
        }
    }

    public static int sp2px(float spValue) {
        final float scale = GalleryApp.sGetAndroidContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 14.5 sp at
        // scaledDensity 3 gives 43.5 + 0.5 = 44 px.
        return (int) (spValue * scale + 0.5f);
    }

    public static boolean isLargeFont() {
        // Strictly greater than 1.25, so at exactly 1.25 this is false even though the button and
        // subtitle helpers already act at that scale.
        return GalleryApp.sGetAndroidContext().getResources().getConfiguration().fontScale > 1.25f;
    }
}
